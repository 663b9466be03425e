/*
 * Drives the audit log dialogs from the menus and checks the parsing and filtering beneath them.
 * Each device test switches with Gui.use to an address of its own, logs ADMIN in and builds a log
 * with a known content. The parsing tests instead write lines to a file, let an AuditLog dialog
 * load it and keep its AuditTableModel. rows flattens what the table shows into
 * user|command|return value strings, which the assertions compare in order.
 */
package cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableRowSorter;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Audit log (Show and Manage), its settings, the parsing of its lines and its filters, against
 * stand-in devices 3401-3404
 */
public class AuditLogTest {

	/**
	 * The ADMIN key file, resolved against the basedir system property, or against the parent
	 * directory when that property is unset.
	 */
	static final String KEY = new File(System.getProperty("basedir", ".."), "stubs/ADMIN.key").getPath();

	@BeforeClass
	public static void start() throws Exception {
		Gui.start("3001@127.0.0.1");
	}

	/** The rows the table shows, as "user|command|return value" */
	private static List<String> rows(JTable t) throws Exception {
		// Columns 1 to 3 are read inside Gui.onEdt and trimmed, so padding does not matter to the
		// comparisons. Column 0, the date, is left out.
		return Gui.onEdt(() -> {
			List<String> l = new ArrayList<String>();
			for (int i = 0; i < t.getRowCount(); i++)
				l.add(t.getValueAt(i, 1).toString().trim() + "|" + t.getValueAt(i, 2).toString().trim() + "|"
						+ t.getValueAt(i, 3).toString().trim());
			return l;
		});
	}

	private static void select(JComboBox<?> c, Object item) throws Exception {
		Gui.onEdt(() -> {
			c.setSelectedItem(item);
			return null;
		});
	}

	/**
	 * Ends the device session and refreshes the main window with the state 00000000, so a
	 * following step starts with nobody logged in.
	 */
	private static void logoff() throws Exception {
		CSJApi.CSSMLogoff();
		Gui.refresh("00000000");
	}

	@Test
	public void showAuditLogListsFiltersSortsAndSaves() throws Exception {
		Gui.use("3401@127.0.0.1");
		Gui.loginAdmin();
		// Setting the clock and failing a login with an unknown user leave a Set Time entry and an
		// error entry for the filters to work on.
		assertEquals("", CSJApi.CSSetTime("GMT"));
		assertTrue(CSJApi.CSSMUserLoginEx("NOBODY", KEY, "", 0, 0).startsWith("Error"));
		logoff();
		Gui.clickMenu("Show", "Audit Log");
		Dialog d = Gui.dialog("CryptoServer Audit Log");
		try {
			JTable t = Gui.all(d, JTable.class, x -> true).get(0);
			// Five entries: the start record, ADMIN's login, Set Time, the refused NOBODY login,
			// and the logoff done just before the dialog opened.
			Gui.waitFor(() -> t.getRowCount() == 5);
			assertEquals(List.of("---|CryptoServer started|---", "ADMIN|Login RSA Sign|0", "ADMIN|Set Time GMT|0",
					"NOBODY|Login RSA Sign|B0860021", "ADMIN|Logoff|0"), rows(t));
			// Clear Log... stays hidden when the log is opened through Show rather than Manage.
			assertFalse(Gui.all(d, AbstractButton.class, b -> "Clear Log...".equals(b.getText())).get(0).isVisible());

			// The first combo filters by user and the second by command or error state. The two
			// combine, so ADMIN plus Set Time leaves a single row.
			List<JComboBox> combos = Gui.all(d, JComboBox.class, x -> true);
			select(combos.get(0), "ADMIN");
			assertEquals(3, rows(t).size());
			select(combos.get(1), "Set Time");
			assertEquals(List.of("ADMIN|Set Time GMT|0"), rows(t));
			select(combos.get(0), "All Users");
			// Error keeps only the row with B0860021, and No Error keeps the other four.
			select(combos.get(1), "Error");
			assertEquals(List.of("NOBODY|Login RSA Sign|B0860021"), rows(t));
			select(combos.get(1), "No Error");
			assertEquals(4, rows(t).size());
			select(combos.get(1), "All");

			Gui.onEdt(() -> {
				// Ascending by command gives the start record, the two Login RSA Sign rows in
				// their earlier order, Logoff, then Set Time GMT. So row 1 is ADMIN's login and
				// row 4 is the Set Time.
				t.getRowSorter().toggleSortOrder(AuditTableModel.COLUMN_CMD);
				return null;
			});
			assertEquals("ADMIN|Login RSA Sign|0", rows(t).get(1));
			assertEquals("ADMIN|Set Time GMT|0", rows(t).get(4));

			// The file chooser is filled and approved directly, and the file is polled until it
			// exists. The saved text keeps the bracketed form [user] command [return value].
			File saved = Gui.tempFile("audit.log");
			Gui.press(d, "Save Log...");
			Dialog fc = Gui.dialog("CryptoServer Audit Log File");
			Gui.onEdt(() -> {
				JFileChooser c = Gui.all(fc, JFileChooser.class, x -> true).get(0);
				c.setSelectedFile(saved);
				c.approveSelection();
				return null;
			});
			String log = Gui.waitFor(() -> saved.exists() ? Files.readString(saved.toPath()) : null);
			assertTrue(log.contains("[ADMIN] Set Time GMT [0]"));
			assertTrue(log.contains("[NOBODY] Login RSA Sign [B0860021]"));
		} finally {
			Gui.press(d, "Close");
		}
	}

	@Test
	public void manageAuditLogClearsAndRunsBusyBarMeanwhile() throws Exception {
		Gui.use("3402@127.0.0.1");
		Gui.loginAdmin();
		Gui.clickMenu("Manage", "Audit Log...");
		Dialog d = Gui.dialog("CryptoServer Audit Log");
		try {
			JTable t = Gui.all(d, JTable.class, x -> true).get(0);
			// Two entries after the login, and the busy bar must have stopped, so the next steps
			// start from an idle window.
			Gui.waitFor(() -> t.getRowCount() == 2 && !Global.admin.progBar.isIndeterminate());
			Thread.sleep(300); // the status refresh after loading ends

			// the login ended behind the dialog's back: the device refuses, the busy bar runs while the error shows
			CSJApi.CSSMLogoff();
			Gui.press(d, "Clear Log...");
			Gui.press(Gui.dialog("CryptoServer Administration"), "Yes");
			Dialog err = Gui.dialog("CryptoServer Administration Error");
			// While the error box is open, the bar keeps running and the first menu stays
			// disabled.
			assertTrue(Gui.onEdt(() -> Global.admin.progBar.isIndeterminate() && !Global.admin.getJMenuBar().getMenu(0).isEnabled()));
			assertTrue(Gui.message("CryptoServer Administration Error").contains("B0800005"));
			Gui.waitFor(() -> !Global.admin.progBar.isIndeterminate() && !err.isShowing());
			Gui.waitFor(() -> t.getRowCount() == 4);
			// After the reload, the refused clear is itself logged as the fourth entry, with no
			// user and the error code.
			assertEquals("---|Clear Audit Log|B0800005", rows(t).get(3));

			// With ADMIN logged in again the clear succeeds and leaves only its own entry.
			assertEquals("", CSJApi.CSSMUserLoginEx("ADMIN", KEY, "", 0, 0));
			Gui.press(d, "Clear Log...");
			Gui.press(Gui.dialog("CryptoServer Administration"), "Yes");
			Gui.waitFor(() -> t.getRowCount() == 1);
			assertEquals(List.of("ADMIN|Clear Audit Log|0"), rows(t));
		} finally {
			Gui.press(d, "Close");
			logoff();
		}
	}

	@Test
	public void auditSettingsApplyReopenAndRefuseOversize() throws Exception {
		Gui.use("3403@127.0.0.1");
		Gui.loginAdmin();
		try {
			Dialog d = openSettings();
			JTextField size = Gui.all(d, JTextField.class, x -> true).get(0);
			JComboBox<?> files = Gui.all(d, JComboBox.class, x -> true).get(0);
			// The device starts with 4 files and rotation. Index 4 of the combo selects 6, and the
			// size is typed in kB, so 50 is sent as FileSize=50000.
			assertEquals("4", Gui.onEdt(() -> files.getSelectedItem().toString()));
			assertTrue(Gui.onEdt(() -> Gui.radio(d, "Rotate file").isSelected()));
			Gui.onEdt(() -> {
				files.setSelectedIndex(4);
				size.setText("50");
				Gui.radio(d, "Stop logging").setSelected(true);
				return null;
			});
			Gui.press(d, "Apply");
			Gui.waitFor(() -> CSJApi.CSGetAuditConfig().startsWith("nFiles=6;;FileSize=50000;;Rotate=no;;"));

			Gui.onEdt(() -> {
				// 241 is over the 240 kB limit, so OK is refused with an error, and the device
				// keeps the 50000 applied before.
				size.setText("241");
				return null;
			});
			Gui.press(d, "OK");
			assertTrue(Gui.message("CryptoServer Administration Error").contains("240 kB"));
			assertTrue(CSJApi.CSGetAuditConfig().contains("FileSize=50000;;"));
			Gui.press(d, "Cancel");

			// Reopening reads the settings back from the device, so the applied values must come
			// back unchanged.
			Dialog again = openSettings();
			assertEquals("50", Gui.onEdt(() -> Gui.all(again, JTextField.class, x -> true).get(0).getText()));
			assertEquals("6", Gui.onEdt(() -> Gui.all(again, JComboBox.class, x -> true).get(0).getSelectedItem().toString()));
			assertTrue(Gui.onEdt(() -> Gui.radio(again, "Stop logging").isSelected()));
			Gui.press(again, "Cancel");
		} finally {
			logoff();
		}
	}

	/** Opens Manage → Audit Log Settings... and waits until it shows the device's settings */
	private static Dialog openSettings() throws Exception {
		Gui.clickMenu("Manage", "Audit Log Settings...");
		Dialog d = Gui.dialog("Audit Log Configuration");
		// The size field stays empty until the device's settings arrive, so non-empty text marks
		// them as loaded.
		Gui.waitFor(() -> !Gui.all(d, JTextField.class, x -> true).get(0).getText().isEmpty());
		return d;
	}

	@Test
	public void auditClassMaskBothWays() throws Exception {
		Gui.use("3404@127.0.0.1");
		Gui.loginAdmin();
		try {
			// Pass 0 ticks boxes 0, 2, 4 and so on, and pass 1 ticks 1, 3, 5 and so on. Each pass
			// checks what OK sends and what a reopened dialog shows.
			for (int odd = 0; odd < 2; odd++) {
				// every other event class, then the others: what Apply sends, the reopened dialog shows
				int first = odd;
				Dialog d = openSettings();
				List<JCheckBox> boxes = Gui.all(d, JCheckBox.class, x -> true);
				assertEquals(12, boxes.size());
				Gui.onEdt(() -> {
					for (int i = 0; i < boxes.size(); i++)
						boxes.get(i).setSelected(i % 2 == first);
					return null;
				});
				boolean time = first == 0; // Date/Time management is the third box
				Gui.press(d, "OK");
				// Polled until the device config matches the Date/Time box and the dialog has
				// closed, and only then reopened.
				Gui.waitFor(() -> CSJApi.CSGetAuditConfig().contains("Date/Time Management") == time
						&& !Gui.all(d, JCheckBox.class, x -> true).get(0).isShowing());
				Dialog again = openSettings();
				List<JCheckBox> shown = Gui.all(again, JCheckBox.class, x -> true);
				for (int i = 0; i < shown.size(); i++)
					assertEquals(shown.get(i).getText(), i % 2 == first, shown.get(i).isSelected());
				Gui.press(again, "Cancel");

				// the events logged follow the classes
				String stamp = "2021010" + (first + 1) + "120000";
				assertEquals("", CSJApi.CSSetTime(stamp));
				File log = Gui.tempFile("audit.tmp");
				assertEquals("", CSJApi.CSGetAuditLog(log.getPath()));
				// Set Time is logged only while the Date/Time class is on, which happens in the
				// first pass.
				assertEquals(time, Files.readString(log.toPath()).contains("Set Time " + stamp));
			}
		} finally {
			logoff();
		}
	}

	/** The entries AuditLog reads from a file of the lines given */
	private static AuditTableModel parse(String... lines) throws Exception {
		File f = Gui.tempFile("lines.log");
		Files.write(f.toPath(), List.of(lines));
		AuditLog a = Gui.onEdt(() -> {
			// The path is set inside the same EDT task that creates the dialog. The test then
			// waits until the model holds one row per line.
			AuditLog dlg = new AuditLog(Global.admin, false);
			dlg.strAuditLogPath = f.getPath();
			return dlg;
		});
		JTable t = Gui.all(a, JTable.class, x -> true).get(0);
		Gui.waitFor(() -> t.getModel().getRowCount() == lines.length);
		Gui.onEdt(() -> {
			a.dispose();
			return null;
		});
		// The model outlives the disposed dialog and is returned for direct inspection.
		return (AuditTableModel) t.getModel();
	}

	/**
	 * Covers a record without a user, user records with and without a return value, brackets
	 * inside a command, and an alarm with an error code.
	 */
	static final String[] LINES = { "16.05.24 09:00:01 CryptoServer started",
			"16.05.24 09:12:44 [ADMIN] Login RSA Sign [0]",
			"16.05.24 09:13:02 [ADMIN] Set Time 20240516091302 [0]",
			"16.05.24 09:14:10 [USR_1] Add User USR_0001 [B0830006]",
			"16.05.24 09:20:37 [ADMIN] Load File [cmds.mtc] [OK]",
			"16.05.24 09:30:00 Alarm: temperature sensor [B9010002]",
			"16.05.24 09:31:00 [ADMIN] Logoff" };

	@Test
	public void auditLogParsesUserAndSystemRecords() throws Exception {
		AuditTableModel m = parse(LINES);
		// A missing user or return value shows as ---. In these lines B0830006 and B9010002 set
		// the error flag, while 0, OK and a missing value do not.
		String[][] want = { { "---", "CryptoServer started", "---", "false" }, { "ADMIN", "Login RSA Sign", "0", "false" },
				{ "ADMIN", "Set Time 20240516091302", "0", "false" }, { "USR_1", "Add User USR_0001", "B0830006", "true" },
				{ "ADMIN", "Load File [cmds.mtc]", "OK", "false" }, { "---", "Alarm: temperature sensor", "B9010002", "true" },
				{ "ADMIN", "Logoff", "---", "false" } };
		for (int i = 0; i < want.length; i++) {
			AuditEntry e = m.getEntry(i);
			assertEquals(LINES[i], String.join("|", want[i]),
					e.getUser().trim() + "|" + e.getCmd().trim() + "|" + e.getReturnvalue().trim() + "|" + e.getErrorFlag());
		}
		// The two-digit year is read as 2024, so 16.05.24 09:12:44 becomes 16 May 2024.
		assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse("16.05.2024 09:12:44"), m.getEntry(1).getDate());
	}

	@Test
	public void auditRowFilterByUserAndCommand() throws Exception {
		AuditTableModel m = parse(LINES);
		// A plain TableRowSorter without a table is enough. setRowFilter is called again after
		// each change so the sorter filters anew.
		AuditRowFilter f = new AuditRowFilter(m);
		TableRowSorter<AuditTableModel> s = new TableRowSorter<AuditTableModel>(m);
		f.setUserFilter("All Users");
		s.setRowFilter(f);
		assertEquals(7, s.getViewRowCount());
		// User matching ignores case and surrounding spaces, so " admin " keeps ADMIN's four rows.
		// --- keeps the two records that have no user.
		f.setUserFilter(" admin ");
		s.setRowFilter(f);
		assertEquals(4, s.getViewRowCount());
		f.setUserFilter("---");
		s.setRowFilter(f);
		assertEquals(2, s.getViewRowCount());

		f.setUserFilter("All Users");
		f.setCmdFilter("Set Time");
		s.setRowFilter(f);
		assertEquals(1, s.getViewRowCount());
		// loadfile matches Load File, so command matching also ignores case and spaces. Its first
		// row is model row 4.
		f.setCmdFilter("loadfile");
		s.setRowFilter(f);
		assertEquals(4, s.convertRowIndexToModel(0));
		// Error needs both setErrorFilter(true) and the command Error. It leaves two rows, with
		// model row 3 first.
		f.setErrorFilter(true);
		f.setCmdFilter("Error");
		s.setRowFilter(f);
		assertEquals(2, s.getViewRowCount());
		assertEquals(3, s.convertRowIndexToModel(0));
		f.setErrorFilter(false);
		// No Error keeps the five unflagged rows. Adding USR_1, whose only row is flagged, leaves
		// none.
		f.setNoErrorFilter(true);
		f.setCmdFilter("No Error");
		s.setRowFilter(f);
		assertEquals(5, s.getViewRowCount());
		f.setUserFilter("USR_1");
		s.setRowFilter(f);
		assertEquals(0, s.getViewRowCount());
	}
}
