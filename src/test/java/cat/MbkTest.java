/*
 * Drives the Master Backup Key dialog on all its tabs (0 generate, 1 import, 2 backup, 3 change
 * PIN, 4 the key tables) at DEV, with the admin logged in for the whole class, alongside direct
 * native API calls that prepare or verify shares. Dialog tests open a tab, fill private fields
 * reached by reflection through get, press the action button once it is enabled with the expected
 * label, then answer one token dialog per share. An empty string from the API means success.
 * CSMBKListKeys returns ";;"-separated groups of eight fields per key, with the slot first and the
 * check value eighth, which kcv and the table test rely on. After native share reads or writes,
 * CSMBKKillStructures discards the buffered shares so the next operation starts empty.
 */
package cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Manage → Master Backup Key..., all five tabs, against the stand-in device 3601@127.0.0.1
 */
public class MbkTest {

	static final String DEV = "3601@127.0.0.1";

	@BeforeClass
	public static void start() throws Exception {
		Gui.start("3001@127.0.0.1");
		Gui.use(DEV);
		Gui.loginAdmin();
	}

	@After
	public void closeDialogs() throws Exception {
		Gui.closeDialogs();
	}

	@Test
	public void generateXorToTwoKeyFiles() throws Exception {
		// The second share file goes in the same temporary directory, following the NAME_i_n.mks
		// pattern.
		File f1 = Gui.tempFile("XORK_1_2.mks"), f2 = new File(f1.getParent(), "XORK_2_2.mks");
		// XOR with two of two shares, no slot so nothing is imported, both files protected by
		// "pw".
		String msg = generate(true, 2, 2, null, "XORK", "pw", f1.getPath(), f2.getPath());
		assertTrue(msg, msg.contains("Key Share 2/2 successfully stored.") && msg.contains("use the Import command"));
		// Share files are text with key=value entries such as the share type and the threshold M.
		assertTrue(Files.readString(f1.toPath()).contains("TYPE=XOR") && Files.readString(f2.toPath()).contains("M=2"));
		// Without a slot the generated key stays out of the device's key list.
		assertFalse(CSJApi.CSMBKListKeys().contains("XORK"));
		// Drains the event queue before reading the dialog's token_close_op flag.
		Gui.onEdt(() -> null);
		assertTrue(((MBKRemoteMgmt) Gui.dialog("Remote Master Backup Key")).token_close_op);
	}

	@Test
	public void generateMofNToKeyFilesWithImport() throws Exception {
		File f = Gui.tempFile("MN23_1_3.mks");
		// M of N with two of three shares, imported into slot 5, files without password.
		String msg = generate(false, 2, 3, "5", "MN23", "", f.getPath(), f.getParent() + "/MN23_2_3.mks",
				f.getParent() + "/MN23_3_3.mks");
		assertTrue(msg, msg.contains("3/3 successfully stored and imported."));
		assertTrue(new File(f.getParent(), "MN23_3_3.mks").exists());
		// A list entry reads slot;;name;;bits;;algorithm;;type;;M;;, here
		// "5;;MN23;;256;;AES;;MofN;;2;;".
		assertTrue(CSJApi.CSMBKListKeys().contains("5;;MN23;;256;;AES;;MofN;;2;;"));
	}

	@Test
	public void generateMofNToSmartcard() throws Exception {
		Gui.clearConsole();
		// All three file entries are null, so every share goes to the smartcard and no password is
		// used.
		String msg = generate(false, 2, 3, null, "CARD23", null, null, null, null);
		assertTrue(msg, msg.contains("Key Share 3/3 successfully stored."));
		String info = CSJApi.CSMBKSCInfoEx(token(), null);
		// The card info has 24 ";;"-separated fields; it shows the share 3/3 written last.
		assertEquals(info, 24, info.split(";;").length);
		assertTrue(info.contains("CARD23;;256;;AES;;2;;3/3"));
		assertTrue(Gui.console().contains("Ins. Card 3/3"));
		assertFalse(CSJApi.CSMBKListKeys().contains("CARD23"));
	}

	@Test
	public void importFromKeyFilesIntoSlot() throws Exception {
		String[] f = shareFiles("IMP", 2, 3, "pw");
		// Shares 1 and 3 of 3 suffice for M=2; they are imported into slot 7.
		String msg = importFiles(2, "7", "pw", f[0], f[2]);
		assertTrue(msg, msg.contains("All MBK shares are successfully imported"));
		assertTrue(CSJApi.CSMBKListKeys().contains("7;;IMP;;256;;AES;;MofN;;2;;"));
	}

	@Test
	public void importRefusesForeignShares() throws Exception {
		String[] a = shareFiles("KEYA", 2, 2, "pw"), b = shareFiles("KEYB", 2, 2, "pw");
		// Share 1 of KEYA with share 2 of KEYB is refused, and neither key ends up in the list.
		String msg = importFiles(2, "8", "pw", a[0], b[1]);
		assertTrue(msg, msg.contains("different MBKs"));
		assertFalse(CSJApi.CSMBKListKeys().contains("KEYA"));
	}

	@Test
	public void backupCardToFileAndFileToCard() throws Exception {
		// share 1 of an MBK in slot 11 to a file, share 2 to the card
		String a = Gui.tempFile("BCK_1_2.mks").getPath();
		// Same argument layout as cardShares: name, 1, M=2, N=2, slot 11, import flag 1.
		assertEquals("", CSJApi.CSMBKGenKeyRemote("BCK", 1, 2, 2, 11, 1));
		assertEquals("", CSJApi.CSMBKWriteFileShare(a, "pw", 1, 2));
		assertEquals("", CSJApi.CSMBKWriteSCShare(token(), "Ins. Card 2/2", null, 1, 2, 2));
		CSJApi.CSMBKKillStructures();
		File b = Gui.tempFile("BCK_2_2.mks");
		MBKRemoteMgmt d = open(2);
		// Selects a key file destination and opens the save chooser that names it.
		Gui.click(get(d, "jRdDestKF"));
		Gui.click(get(d, "jBtDestPath"));
		Dialog save = Gui.dialog("Set Name and Path");
		Gui.onEdt(() -> {
			JFileChooser fc = Gui.all(save, JFileChooser.class, x -> true).get(0);
			fc.setSelectedFile(b);
			// Approving the chooser is expected to fill jTxtDestKF and save the path under
			// MBKShareFile, both checked below.
			fc.approveSelection();
			((JPasswordField) get(d, "jPwdDest")).setText("pw2");
			((JPasswordField) get(d, "jPwdDestConfirm")).setText("pw2");
			return null;
		});
		Gui.waitFor(() -> ((JTextField) get(d, "jTxtDestKF")).getText().equals(b.getPath()));
		assertEquals(b.getPath(), IniSettings.GetEntry("MBKShareFile"));
		action(d, "Backup...");
		Gui.press(Gui.dialog("CryptoServer Administration"), "Yes");
		assertTrue(Gui.message("Information").contains("successfully copied"));
		// the file back to the card of another reader
		String port = IniSettings.GetEntry("PINPadPort");
		try {
			new IniSettings().SetCOMPort("COM7");
			// Source becomes the key file b, destination the card; the destination password fields
			// are emptied because a card takes no file password.
			Gui.onEdt(() -> {
				((JRadioButton) get(d, "jRdSourceKF")).doClick();
				((JRadioButton) get(d, "jRdDestSC")).doClick();
				((JTextField) get(d, "jTxtSourceKF")).setText(b.getPath());
				((JPasswordField) get(d, "jPwdSource")).setText("pw2");
				((JPasswordField) get(d, "jPwdDest")).setText("");
				((JPasswordField) get(d, "jPwdDestConfirm")).setText("");
				return null;
			});
			action(d, "Backup...");
			assertTrue(Gui.message("Information").contains("successfully copied"));
			// share 1 from its file and share 2 from the copy on the card rebuild the MBK of slot 11
			assertEquals("", CSJApi.CSMBKReadFileShare(a, "pw", 1, 2));
			assertEquals("", CSJApi.CSMBKReadSCShare(token(), "Ins. Card 2/2", null, 1, 2));
			assertEquals("", CSJApi.CSMBKImpKeyRemote(1, 2, 12));
			assertEquals(kcv(11), kcv(12));
		} finally {
			new IniSettings().SetCOMPort(port);
		}
	}

	@Test
	public void changePinOfMbkCard() throws Exception {
		// Slot -1 writes the two card shares without importing the key.
		cardShares("PIN", 2, 2, -1);
		Gui.clearConsole();
		MBKRemoteMgmt d = open(3);
		action(d, "Change PIN...");
		assertTrue(Gui.message("CryptoServer Administration").contains("MBK PIN successfully changed!"));
		assertTrue(Gui.console().contains("enter new PIN"));
		// The card keeps a count of PIN changes, now one.
		assertTrue(CSJApi.CSGetCardInfo(token()).contains("MBK PIN changed 1 time(s)"));
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void sharesRebuildTheMbkFromMButNotFewer() throws Exception {
		// M=3 of N=5 into slot 20, imported; all five shares then go to files.
		assertEquals("", CSJApi.CSMBKGenKeyRemote("RULE", 1, 3, 5, 20, 1));
		String dir = Gui.tempFile("x").getParent();
		for (int i = 1; i <= 5; i++)
			assertEquals("", CSJApi.CSMBKWriteFileShare(dir + "/RULE_" + i + ".mks", "pw", i, 5));
		CSJApi.CSMBKKillStructures();
		// Any three shares, in the order 5, 2, 4, are read as positions 1 to 3 and rebuild the
		// same check value in slot 21.
		int[] order = { 5, 2, 4 };
		for (int i = 0; i < 3; i++)
			assertEquals("", CSJApi.CSMBKReadFileShare(dir + "/RULE_" + order[i] + ".mks", "pw", i + 1, 3));
		assertEquals("", CSJApi.CSMBKImpKeyRemote(1, 3, 21));
		assertEquals(kcv(20), kcv(21));
		CSJApi.CSMBKKillStructures();
		// Two shares of a three-share key are read as if M were 2; the import fails with B0870031
		// and slot 22 stays empty.
		for (int i = 0; i < 2; i++)
			assertEquals("", CSJApi.CSMBKReadFileShare(dir + "/RULE_" + order[i] + ".mks", "pw", i + 1, 2));
		assertTrue(CSJApi.CSMBKImpKeyRemote(1, 2, 22).contains("B0870031"));
		// Reading a share with the wrong password yields text starting with "Error" rather than
		// "".
		assertTrue(CSJApi.CSMBKReadFileShare(dir + "/RULE_1.mks", "wrong", 1, 2).startsWith("Error"));
		CSJApi.CSMBKKillStructures();
		assertNull(kcv(22));
	}

	@Test
	public void checkKeyTypeReadsWrittenShareFile() throws Exception {
		String[] f = shareFiles("TYPE", 2, 2, "");
		// CheckKeyType is private, so it is called by reflection on a dialog built and disposed on
		// the event thread; the test expects 1 for an M of N share file.
		Method m = MBKRemoteMgmt.class.getDeclaredMethod("CheckKeyType", String.class);
		m.setAccessible(true);
		assertEquals(1, (int) Gui.onEdt(() -> {
			MBKRemoteMgmt d = new MBKRemoteMgmt(Gui.cat);
			d.dispose();
			return m.invoke(d, f[1]);
		}));
	}

	@Test
	public void bothTablesParseListsAndEmptyLists() throws Exception {
		assertEquals("", CSJApi.CSMBKGenKeyRemote("TAB1", 1, 2, 2, 30, 1));
		cardShares("TAB2", 2, 2, 31);
		String port = IniSettings.GetEntry("PINPadPort");
		try {
			MBKRemoteMgmt d = open(4);
			JTable server = get(d, "jTabServerMBKs"), card = get(d, "jTabSmartCardMBKs");
			// Each key takes eight fields, so the row count is the field count divided by eight,
			// e.g. 16 fields give 2 rows.
			int mbks = CSJApi.CSMBKListKeys().split(";;").length / 8;
			Gui.waitFor(() -> server.getRowCount() == mbks);
			// Slots 30 and 31 are located by column 0; column 1 holds the name and column 7 the
			// check value.
			assertTrue(Gui.onEdt(() -> server.getValueAt(rowOf(server, "30"), 1).equals("TAB1")
					&& server.getValueAt(rowOf(server, "31"), 7).equals(kcv(31))));
			assertEquals(JTable.AUTO_RESIZE_OFF, server.getAutoResizeMode());
			action(d, "Card Info...");
			// The card holds two shares of TAB2, so row 1 shows 2/2 in column 5.
			Gui.waitFor(() -> card.getRowCount() == 2 && "2/2".equals(card.getValueAt(1, 5)));
			assertEquals(JTable.AUTO_RESIZE_OFF, card.getAutoResizeMode());
			// The reader on COM8 has no MBK shares, so the card table shows one placeholder row
			// "---".
			new IniSettings().SetCOMPort("COM8");
			action(d, "Card Info...");
			Gui.waitFor(() -> card.getRowCount() == 1 && "---".equals(card.getValueAt(0, 7)));
			closeDialogs();
			// a device without MBKs
			Gui.use("3602@127.0.0.1");
			MBKRemoteMgmt e = open(4);
			JTable empty = get(e, "jTabServerMBKs");
			Gui.waitFor(() -> empty.getRowCount() == 1 && "---".equals(empty.getValueAt(0, 7)));
		} finally {
			// Restores the port, reconnects to DEV and refreshes with the admin mask 22000000, so
			// later tests find the admin still logged in.
			new IniSettings().SetCOMPort(port);
			closeDialogs();
			Gui.use(DEV);
			Gui.refresh("22000000");
		}
	}

	// ---------------------------------------------------------------- helpers

	@SuppressWarnings("unchecked")
	private static <T> T get(Object o, String name) throws Exception {
		// Reflective access to the dialog's private fields; the unchecked cast means a wrong type
		// fails only at the caller's cast.
		Field f = MBKRemoteMgmt.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** The row of the table whose first column holds the text, -1 if none */
	private static int rowOf(JTable t, String first) {
		for (int r = 0; r < t.getRowCount(); r++)
			if (first.equals(t.getValueAt(r, 0)))
				return r;
		return -1;
	}

	private static String token() {
		return new Tools().GetKeySCToken(null);
	}

	private static String kcv(int slot) {
		String[] p = CSJApi.CSMBKListKeys().split(";;");
		// Steps in groups of eight; the i + 7 bound skips a trailing partial group, and the slot
		// is compared as text; null when no key has that slot.
		for (int i = 0; i + 7 < p.length; i += 8)
			if (p[i].equals("" + slot))
				return p[i + 7];
		return null;
	}

	/** Opens Manage → Master Backup Key... on the tab given */
	private static MBKRemoteMgmt open(int tab) throws Exception {
		Gui.clickMenu("Manage", "Master Backup Key...");
		MBKRemoteMgmt d = (MBKRemoteMgmt) Gui.dialog("Remote Master Backup Key");
		Gui.onEdt(() -> {
			// The tab sets the dialog's mode, and with it the label of the action button that
			// action waits for.
			d.jTabbedPane.setSelectedIndex(tab);
			return null;
		});
		return d;
	}

	/** Presses the dialog's action button once it is ready */
	private static void action(MBKRemoteMgmt d, String text) throws Exception {
		JButton b = get(d, "jBtAction");
		// Requiring both the enabled state and the label keeps the press from landing while the
		// dialog still switches tabs or finishes a step.
		Gui.waitFor(() -> b.isEnabled() && b.getText().equals(text));
		Gui.click(b);
	}

	/** Answers the token dialog: the key file with its password, or (path null) the smartcard */
	private static void token(String title, String path, String pwd) throws Exception {
		Dialog t = Gui.dialog(title);
		Gui.onEdt(() -> {
			// Chooses the radio button by its label: the smartcard when path is null, otherwise
			// the key file.
			for (JRadioButton r : Gui.all(t, JRadioButton.class, r -> true))
				if (r.getText().equals(path == null ? "Smartcard Token" : "Keyfile Token"))
					r.setSelected(true);
			if (path != null) {
				Gui.all(t, JTextField.class, f -> !(f instanceof JPasswordField)).get(0).setText(path);
				// Every password field gets the same text, so a confirmation field matches its
				// entry.
				for (JPasswordField p : Gui.all(t, JPasswordField.class, p -> true))
					p.setText(pwd);
			}
			return null;
		});
		Gui.press(t, "OK");
	}

	/** Generates on the Generate tab (slot null: no automatic import), share i to files[i] or (null) the card; the last message */
	private static String generate(boolean xor, int m, int n, String slot, String name, String pwd, String... files)
			throws Exception {
		MBKRemoteMgmt d = open(0);
		Gui.onEdt(() -> {
			((JRadioButton) get(d, xor ? "rdbtnXor" : "rdbtnMOutOf")).setSelected(true);
			((JComboBox<?>) get(d, "jCbGenM")).setSelectedIndex(m - 2);
			((JComboBox<?>) get(d, "jCbGenN")).setSelectedIndex(n - 2);
			((JCheckBox) get(d, "jChkImpMBK")).setSelected(slot != null);
			((JTextField) get(d, "jTxtSlotNo")).setText(slot == null ? "" : slot);
			((JTextField) get(d, "jTxtGenKeyName")).setText(name);
			return null;
		});
		action(d, "Generate...");
		String msg = null;
		// One token dialog per share, titled "Share Storage i/n", each followed by an information
		// box; only the last message is returned.
		for (int i = 1; i <= n; i++) {
			token("Share Storage " + i + "/" + n, files[i - 1], pwd);
			msg = Gui.message("Information");
		}
		return msg;
	}

	/** Imports on the Import tab from the files into the slot; the closing message */
	private static String importFiles(int m, String slot, String pwd, String... files) throws Exception {
		MBKRemoteMgmt d = open(1);
		Gui.onEdt(() -> {
			((JComboBox<?>) get(d, "jCbImpK")).setSelectedIndex(m - 2);
			((JTextField) get(d, "jTxtSlotNoImp")).setText(slot);
			return null;
		});
		action(d, "Import...");
		// Import asks for only M shares, each confirmed as read.
		for (int i = 1; i <= m; i++) {
			token("Share Import " + i + "/" + m, files[i - 1], pwd);
			assertTrue(Gui.message("Information").contains("successfully read"));
		}
		String msg = Gui.message("CryptoServer Administration");
		// the import's thread discards the native buffers after its message
		Gui.waitFor(() -> !Gui.running(e -> e.getMethodName().equals("CSMBKImpKey")));
		return msg;
	}

	/** Share files of a new MBK, not imported */
	private static String[] shareFiles(String name, int m, int n, String pwd) throws Exception {
		String[] f = new String[n];
		assertEquals("", CSJApi.CSMBKGenKeyRemote(name, 1, m, n, 0, 0));
		for (int i = 1; i <= n; i++)
			assertEquals("", CSJApi.CSMBKWriteFileShare(f[i - 1] = Gui.tempFile(name + "_" + i + ".mks").getPath(), pwd, i, n));
		CSJApi.CSMBKKillStructures();
		return f;
	}

	/** The shares of a new MBK (imported into the slot unless -1) on the card in the reader of the settings */
	private static void cardShares(String name, int m, int n, int slot) throws Exception {
		// The import flag is 0 when the slot is -1, 1 otherwise.
		assertEquals("", CSJApi.CSMBKGenKeyRemote(name, 1, m, n, slot, slot == -1 ? 0 : 1));
		for (int i = 1; i <= n; i++)
			assertEquals("", CSJApi.CSMBKWriteSCShare(token(), "Ins. Card " + i + "/" + n, null, 1, i, n));
		CSJApi.CSMBKKillStructures();
	}
}
