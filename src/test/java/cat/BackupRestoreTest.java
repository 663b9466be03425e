package cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Backup/Restore wizard with the stand-in devices 39xx: backup to a folder, restore from it, copy from a
 * source to a target device, and the rules of the database lists and of the import replies. A source gets an MBK
 * with its shares in .mks files as the MBK dialog generates one; a target imports those shares.
 */
public class BackupRestoreTest {

	static final String KEY = new File(System.getProperty("basedir", ".."), "stubs/ADMIN.key").getPath();

	@BeforeClass
	public static void start() throws Exception {
		Gui.start("3001@127.0.0.1");
	}

	@Test
	public void backupExportsChosenDatabasesAndAsksBeforeOverwriting() throws Exception {
		// CXIKEY.db and USR.db are exported to an empty folder. The second Execute then finds
		// CXIKEY.db already there.
		device("3901@127.0.0.1", true);
		File dir = folder();
		Dialog w = wizard(false);
		try {
			dir(w, dir);
			choose(w, "CXIKEY.db", "USR.db");
			Gui.press(w, "Execute");
			String out = result("Database Export");
			assertTrue(out, out.contains("CXIKEY.db") && out.contains("USR.db"));
			assertTrue(new File(dir, "CXIKEY.db").isFile() && new File(dir, "USR.db").isFile());
			Gui.press(w, "Execute");
			// The first prompt is answered No, so CXIKEY.db is skipped. The next is answered Yes,
			// so the second result lists only USR.db.
			assertTrue(answer("No").contains("overwrite the existing file --- " + dir + "/CXIKEY.db"));
			answer("Yes");
			out = result("Database Export");
			assertTrue(out, !out.contains("CXIKEY.db") && out.contains("USR.db"));
		} finally {
			close(w, null);
			logoff();
		}
	}

	@Test
	public void restoreImportsTheFolderIntoAnotherDeviceWithTheSameMbk() throws Exception {
		// The share files are kept so that the second address can import the same MBK the
		// databases were exported under.
		String[] shares = device("3902@127.0.0.1", true);
		File dir = folder();
		// A user added before the export proves the restore: it must exist and be able to log in
		// on the other address afterwards.
		assertEquals("", CSJApi.CSAddUser(6, "DB_REST", "secret1", "00000002", 0, "", 4));
		assertEquals("", CSJApi.CSExpDatabase(dir + "/", "USR.db"));
		assertEquals("", CSJApi.CSExpDatabase(dir + "/", "CXIKEY.db"));
		CSJApi.CSSMLogoff();
		device("3911@127.0.0.1", false);
		Gui.loginAdmin();
		// Both share files, 1 of 2 and 2 of 2, are read before the MBK import, and the share
		// structures are cleared afterwards.
		for (int i = 1; i <= 2; i++)
			assertEquals("", CSJApi.CSMBKReadFileShare(shares[i - 1], "", i, 2));
		assertEquals("", CSJApi.CSMBKImpKeyRemote(1, 2, 3));
		CSJApi.CSMBKKillStructures();
		Dialog w = wizard(false);
		try {
			dir(w, dir);
			pick(w, "Restore");
			// Add All >> moves every database of the folder to the right table, so choose is not
			// needed here.
			AbstractButton all = Gui.button(w, "Add All >>");
			Gui.onEdt(() -> {
				all.doClick();
				return null;
			});
			Gui.press(w, "Execute");
			String out = result("Database Import");
			assertTrue(out, out.contains("CXIKEY.db") && out.contains("USR.db"));
			assertTrue(new String(CSJApi.CSListUser()).contains("DB_REST"));
			assertEquals("", CSJApi.CSSMLoginHMACPwd("DB_REST", "secret1", 0));
		} finally {
			close(w, null);
			logoff();
		}
	}

	/** Source and target share the MBK through its share files, imported in the wizard's own MBK step */
	@Test
	public void copyCarriesAUserThroughComparisonLoginTimeAndMbkToTheResult() throws Exception {
		String target = "3910@127.0.0.1";
		device(target, false);
		Gui.loginAdmin();
		// The target's clock is set back to 2 January 2020, so the Date/Time step can be seen
		// showing the device clock before it is set from the host.
		assertEquals("", CSJApi.CSSetTime("20200102030405"));
		logoff();
		String[] shares = device("3903@127.0.0.1", true);
		assertEquals("", CSJApi.CSAddUser(6, "DB_COPY", "secret1", "00000002", 0, "", 4));
		Dialog w = copy(target, "CXIKEY.db", "USR.db");
		try {
			// Copy asks for a login on the source and then on the target, and only after that
			// shows the target's Date/Time and MBK steps.
			loginThrough("User login for Source");
			loginThrough("User login for Target");
			// the Date/Time step shows the target's running clock and sets it from the host
			Dialog t = Gui.dialog("Date/Time for Target CryptoServer (" + target + ")");
			// The expected day in the long local date format, the form DateTimeThread reports. The
			// time read there must then change, which shows the clock is running.
			String day = DateFormat.getDateInstance(DateFormat.LONG).format(new SimpleDateFormat("yyyyMMdd").parse("20200102"));
			String cs = Gui.waitFor(() -> DateTimeThread.getCSDate().equals(day) ? DateTimeThread.getCSTime() : null);
			Gui.waitFor(() -> !DateTimeThread.getCSTime().equals(cs));
			Gui.press(t, "Apply host time");
			Gui.press(t, "Apply");
			// After Apply, the device date equals the host date.
			Gui.waitFor(() -> DateTimeThread.getCSDate().equals(DateTimeThread.getSysDate()));
			Gui.press(t, "Cancel");
			// the MBK step: Import tab, 2 shares from their files into slot 3
			Dialog m = Gui.dialog("Master Backup Key for Target CryptoServer (" + target + ")");
			Gui.onEdt(() -> {
				((MBKRemoteMgmt) m).jTabbedPane.setSelectedIndex(1);
				return null;
			});
			Gui.press(m, "Import...");
			// One Share Import dialog per share file, each read from a keyfile path.
			for (String f : shares) {
				Dialog s = Gui.dialog("Share Import");
				pick(s, "Keyfile Token");
				Gui.onEdt(() -> {
					// Comparing the exact class excludes subclasses such as password fields, which
					// leaves the path field.
					Gui.all(s, JTextField.class, x -> x.getClass() == JTextField.class).get(0).setText(f);
					return null;
				});
				Gui.press(s, "OK");
				assertTrue(Gui.message("Information").contains("successfully read"));
			}
			assertTrue(Gui.message("CryptoServer Administration").contains("All MBK shares are successfully imported"));
			Gui.press(m, "Close");
			String out = result("Database Export");
			// The result names the target by its address and lists both databases, and CSListUser
			// then contains the user added on the source.
			assertTrue(out, out.contains("Target CS (" + target + ")") && out.contains("CXIKEY.db") && out.contains("USR.db"));
			assertTrue(new String(CSJApi.CSListUser()).contains("DB_COPY"));
		} finally {
			// On close the wizard returns to the source, so close waits for that reconnection.
			close(w, "3903@127.0.0.1");
			logoff();
		}
	}

	@Test
	public void copyToTargetWithoutTheMbkIsRefused() throws Exception {
		device("3904@127.0.0.1", true);
		// 3905 gets no MBK, so its MBK step is closed without an import and the copy is refused.
		Dialog w = copy("3905@127.0.0.1", "CXIKEY.db");
		try {
			loginThrough("User login for Source");
			loginThrough("User login for Target");
			Gui.press(Gui.dialog("Date/Time for Target CryptoServer"), "Cancel");
			Gui.press(Gui.dialog("Master Backup Key for Target CryptoServer"), "Close");
			assertTrue(answer(null).contains("There is no MBK in target CryptoServer available!"));
			CSJApi.CSSMLogoff();
		} finally {
			close(w, "3904@127.0.0.1");
			logoff();
		}
	}

	@Test
	public void noDatabaseSelectedAndNoLoginAreRefused() throws Exception {
		device("3906@127.0.0.1", false);
		// No MBK and no login here. The refresh shows the main window with the state 00000000.
		Gui.refresh("00000000");
		File dir = folder();
		Dialog w = wizard(false);
		try {
			dir(w, dir);
			Gui.press(w, "Execute");
			// Execute with an empty selection is refused before any login is asked for.
			assertTrue(answer(null).contains("No database(s) selected"));
			choose(w, "CXIKEY.db");
			Gui.press(w, "Execute");
			// Closing the login dialog without logging in leaves the device without the needed
			// login, so the export is refused and the folder stays empty.
			Gui.press(Gui.dialog("Login User for Source CryptoServer (3906@127.0.0.1)"), "Close");
			assertTrue(answer(null).contains("Invalid login state (necessary: 22000000)"));
			assertEquals(0, dir.list().length);
		} finally {
			close(w, null);
			Gui.use("3001@127.0.0.1");
		}
	}

	@Test
	public void databaseListsComeFromTheDeviceAndTheFolderWithoutHiddenFiles() throws Exception {
		device("3907@127.0.0.1", false);
		File dir = folder();
		// Of these four files, restore must offer only CXIKEY.db. MBK.db, KUUREG.db and notes.txt
		// are left out.
		for (String name : new String[] { "MBK.db", "KUUREG.db", "CXIKEY.db", "notes.txt" })
			Files.writeString(new File(dir, name).toPath(), "x");
		Dialog w = wizard(true);
		try {
			// Backup lists the device's own databases. This time the wizard is opened from the
			// toolbar.
			assertEquals(List.of("USR.db", "CXIKEY.db", "CXIOBJ.db"), rows(w, 0));
			dir(w, dir);
			pick(w, "Restore");
			assertEquals(List.of("CXIKEY.db"), rows(w, 0));
		} finally {
			close(w, null);
			Gui.use("3001@127.0.0.1");
		}
	}

	@Test
	public void importRepliesNoEntriesNoMbkAndOtherErrors() throws Exception {
		// OTHER.db is exported from 3908 under that device's MBK, and BAD.db is not a database.
		// Together with CXIOBJ.db and CXIKEY.db from 3909, each import meets a different reply.
		File dir = folder(), other = folder();
		device("3908@127.0.0.1", true);
		assertEquals("", CSJApi.CSExpDatabase(other + "/", "CXIKEY.db"));
		logoff();
		assertTrue(new File(other, "CXIKEY.db").renameTo(new File(dir, "OTHER.db")));
		Files.writeString(new File(dir, "BAD.db").toPath(), "no database");
		device("3909@127.0.0.1", true);
		assertEquals("", CSJApi.CSExpDatabase(dir + "/", "CXIOBJ.db"));
		assertEquals("", CSJApi.CSExpDatabase(dir + "/", "CXIKEY.db"));
		Dialog w = wizard(false);
		try {
			dir(w, dir);
			pick(w, "Restore");
			choose(w, "CXIOBJ.db", "OTHER.db", "BAD.db", "CXIKEY.db");
			Gui.press(w, "Execute");
			// Replies come one per database in the order chosen. The BAD.db box is answered Yes,
			// and the result then lists only CXIKEY.db.
			assertTrue(answer(null).contains("no CryptoServer database entries in --- CXIOBJ.db"));
			assertTrue(answer(null).contains("There is no MBK in target CryptoServer available!"));
			String q = answer("Yes");
			assertTrue(q, q.contains("Cannot import --- BAD.db --- database!\r\nError: "));
			String out = result("Database Import");
			assertTrue(out, out.contains("CXIKEY.db") && !out.contains("OTHER.db") && !out.contains("CXIOBJ.db"));
		} finally {
			close(w, null);
			logoff();
		}
	}

	// ---------------------------------------------------------------- helpers

	/** Switches to the device; with mbk, logs ADMIN in and generates an MBK into slot 1 with its 2 shares in files, as
	 * MBKRemoteMgmt calls it; gives the files */
	private static String[] device(String addr, boolean mbk) throws Exception {
		Gui.use(addr);
		// Without mbk only the address changes, and null is returned.
		if (!mbk)
			return null;
		Gui.loginAdmin();
		// Generates the MBK named DBMBK and writes share i of 2 to DBMBK_i.mks, then clears the
		// share structures so that later steps start without them.
		assertEquals("", CSJApi.CSMBKGenKeyRemote("DBMBK", 1, 2, 2, 1, 1));
		String[] f = new String[2];
		for (int i = 1; i <= 2; i++)
			assertEquals("", CSJApi.CSMBKWriteFileShare(f[i - 1] = Gui.tempFile("DBMBK_" + i + ".mks").getPath(), "", i, 2));
		CSJApi.CSMBKKillStructures();
		return f;
	}

	private static void logoff() throws Exception {
		CSJApi.CSSMLogoff();
		Gui.refresh("00000000");
		Gui.use("3001@127.0.0.1");
	}

	private static File folder() throws Exception {
		File dir = Gui.tempFile("db");
		// mkdir fails, and the test with it, if the name already exists.
		assertTrue(dir.mkdir());
		return dir;
	}

	/** Opens the wizard from the menu or the toolbar and waits for the databases of the current device */
	private static Dialog wizard(boolean toolbar) throws Exception {
		if (toolbar)
			Gui.click(Gui.button(Gui.cat, "Backup/Restore"));
		else
			Gui.clickMenu("Manage", "Backup/Restore...");
		Dialog w = Gui.dialog("Backup/Restore Wizard");
		// CXIOBJ.db in the left table marks the device's list as loaded.
		Gui.waitFor(() -> rows(w, 0).contains("CXIOBJ.db"));
		return w;
	}

	/** Copy mode: the databases chosen, the target set, Execute and the firmware comparison answered */
	private static Dialog copy(String target, String... names) throws Exception {
		// Nobody is logged in when the wizard opens, so the wizard's own login steps run for both
		// sides.
		CSJApi.CSSMLogoff();
		Gui.refresh("00000000");
		Dialog w = wizard(false);
		pick(w, "Copy");
		Gui.waitFor(() -> rows(w, 0).contains("CXIOBJ.db"));
		choose(w, names);
		Gui.onEdt(() -> {
			// The second combo selects the target. The wizard's switch to it shows up in
			// Global.strCurrentCSAddr.
			Gui.all(w, JComboBox.class, c -> true).get(1).setSelectedItem(target);
			return null;
		});
		Gui.waitFor(() -> target.equals(Global.strCurrentCSAddr));
		Gui.press(w, "Execute");
		// The comparison box must end with OK for the target.
		assertTrue(answer(null).contains("== Target CS (" + target + ")\r\n\r\nOK!"));
		return w;
	}

	/** Logs ADMIN in with stubs/ADMIN.key through the wizard's login dialog and closes it */
	private static void loginThrough(String title) throws Exception {
		Dialog l = Gui.dialog(title);
		// Exactly one table with rows means the user list has loaded.
		Gui.waitFor(() -> Gui.all(l, JTable.class, t -> t.getRowCount() > 0).size() == 1);
		Gui.press(l, "Login...");
		Dialog t = Gui.dialog("Choose User Token for Login");
		pick(t, "Keyfile Token");
		Gui.onEdt(() -> {
			Gui.all(t, JTextField.class, f -> f.getClass() == JTextField.class).get(0).setText(KEY);
			return null;
		});
		Gui.press(t, "OK");
		// The main window's auth state showing 22000000 marks the login as done.
		Gui.waitFor(() -> CAT.jTxtAuthState.getText().contains("22000000"));
		Gui.press(l, "Close");
	}

	private static void pick(Dialog w, String text) throws Exception {
		Gui.onEdt(() -> {
			// Buttons are matched by prefix and the first match is clicked, so the text must be
			// unique as a prefix.
			Gui.all(w, AbstractButton.class, b -> b.getText().startsWith(text)).get(0).doClick();
			return null;
		});
	}

	private static void dir(Dialog w, File dir) throws Exception {
		Gui.onEdt(() -> {
			// The folder field is the only text field that is not a combo box's editor.
			Gui.all(w, JTextField.class, f -> !(f.getParent() instanceof JComboBox)).get(0).setText(dir.getPath());
			return null;
		});
	}

	/** Selects the databases in the left table, one after another with Add >> */
	private static void choose(Dialog w, String... names) throws Exception {
		AbstractButton add = Gui.button(w, "Add >>");
		for (String name : names)
			Gui.onEdt(() -> {
				// A name missing from the left table gives -1, and setRowSelectionInterval then
				// throws, which fails the test.
				int i = rows(w, 0).indexOf(name);
				Gui.all(w, JTable.class, x -> true).get(0).setRowSelectionInterval(i, i);
				add.doClick();
				return null;
			});
		// The right table must then hold exactly these names, in this order.
		assertEquals(List.of(names), Gui.onEdt(() -> rows(w, 1)));
	}

	private static List<String> rows(Dialog w, int table) {
		JTable t = Gui.all(w, JTable.class, x -> true).get(table);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < t.getRowCount(); i++)
			l.add(t.getValueAt(i, 0).toString());
		return l;
	}

	/** Answers the next message box of the program with the button (null: the first one); gives its text */
	private static String answer(String button) throws Exception {
		Dialog d = Gui.dialog("CryptoServer Administration");
		String t = Gui.text(d);
		Gui.press(d, button);
		Gui.waitFor(() -> !d.isShowing());
		return t;
	}

	/** The text of the wizard's result list, closed */
	private static String result(String title) throws Exception {
		Dialog d = Gui.dialog(title);
		String t = Gui.text(d);
		Gui.press(d, "Close");
		Gui.waitFor(() -> !d.isShowing());
		return t;
	}

	/** Closes the wizard; with back, waits until the main window has reconnected to that device */
	private static void close(Dialog w, String back) throws Exception {
		Gui.press(w, "Close");
		Gui.waitFor(() -> !w.isShowing());
		if (back != null) {
			// Reconnecting first raises a message box, which is answered with its first button.
			// The console then reports success.
			answer(null);
			Gui.waitConsole("Connection to CryptoServer " + back + " succeeded");
		}
	}
}
