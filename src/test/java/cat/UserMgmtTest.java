/*
 * GUI tests of the User Management dialog, mixed with direct CSJApi calls that set up or check
 * users on the device. The class starts on 3001, switches to 3203 and generates three key files
 * used by all tests. After each test, every session is logged off, so each test starts
 * unauthenticated and logs in as administrator itself. The helpers find widgets by dialog title,
 * button text, tooltip or item count, and wait for the asynchronously refreshed table before
 * reading it. The backup test works on 3204 and returns to 3203 in its finally block.
 */
package cat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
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
 * Manage → User... with key-file and password users, against the stand-in devices 3203 and 3204
 */
public class UserMgmtTest {

	/**
	 * Paths of the key files generated once in start and shared by every test.
	 */
	static String rsaKey, ecKey, newKey;

	@BeforeClass
	public static void start() throws Exception {
		Gui.start("3001@127.0.0.1");
		Gui.use("3203@127.0.0.1");
		rsaKey = key("um_rsa", 1);
		ecKey = key("um_ec", 2);
		newKey = key("um_new", 1);
	}

	@After
	public void cleanUp() throws Exception {
		// Logging everyone off after each test gives the next test a known state;
		// refusedWithoutAdministrator depends on nobody being logged in.
		Gui.logoffAll();
	}

	@Test
	public void addUsersUnderProfilesEachLogsIn() throws Exception {
		Gui.loginAdmin();
		Dialog users = openUsers();
		addUser(users, "UM_RSA", "User Manager one-person rule", "Keyfile (RSA Signature)", rsaKey, "");
		addUser(users, "UM_EC", "System Manager one-person rule", "Keyfile (ECDSA Signature)", ecKey, "");
		addUser(users, "UM_PWD", "Cryptographic User", "Password (HMAC)", "secret1", "CXI_GROUP=T1");
		JTable t = table(users);
		// The test waits for the last added user to appear before it reads rows, because the table
		// refreshes after each add.
		Gui.waitFor(() -> row(t, "UM_PWD"));
		assertArrayEquals(new Object[] { "UM_RSA", "RSA Sign", "20000000", "-", "---" }, Gui.onEdt(() -> row(t, "UM_RSA")));
		assertArrayEquals(new Object[] { "UM_EC", "ECDSA Sign", "02000000", "-", "---" }, Gui.onEdt(() -> row(t, "UM_EC")));
		assertArrayEquals(new Object[] { "UM_PWD", "HMAC Password", "00000002", "-", "CXI_GROUP=T1" },
				Gui.onEdt(() -> row(t, "UM_PWD")));
		// Logging the administrator off first makes the final auth state list only the three new
		// users. Their masks 20000000, 02000000 and 00000002 combine digit by digit into 22000002.
		CSJApi.CSSMLogoff();
		assertEquals("", CSJApi.CSSMUserLoginEx("UM_RSA", rsaKey, "", 0, 0));
		assertEquals("", CSJApi.CSSMUserLoginEx("UM_EC", ecKey, "", 5, 0));
		assertEquals("", CSJApi.CSSMLoginHMACPwd("UM_PWD", "secret1", 0));
		assertEquals("22000002\nUM_RSA;;UM_EC;;UM_PWD;;", CSJApi.CSShowAuthState());
	}

	@Test
	public void profilesGiveTheirMasks() throws Exception {
		Gui.loginAdmin();
		Gui.press(openUsers(), "Add User...");
		UserAdd add = (UserAdd) Gui.dialog("Add User");
		// These are the expected masks for profile indices 0 to 9, in the order of the combo box
		// that has ten items.
		String[] masks = { "22000000", "11000000", "20000000", "10000000", "02000000", "01000000", "00200000",
				"00100000", "00000002", "00000000" };
		for (int i = 0; i < masks.length; i++) {
			// The loop index is copied into an effectively final variable so that the lambda can
			// use it.
			int p = i;
			assertEquals(masks[i], Gui.onEdt(() -> {
				profiles(add).setSelectedIndex(p);
				return add.GetStrPerm();
			}));
		}
	}

	@Test
	public void deleteUser() throws Exception {
		Gui.loginAdmin();
		// The user is created directly on the device, and the dialog must list it before it can be
		// deleted.
		assertEquals("", CSJApi.CSAddUser(6, "UM_DEL", "pwd1", "00000002", 0, "", 4));
		Dialog users = openUsers();
		JTable t = table(users);
		select(t, "UM_DEL");
		Gui.press(users, "Delete User...");
		Gui.press(Gui.dialog("CryptoServer Administration"), "Yes");
		// Requiring ADMIN to be present keeps a table that is empty in the middle of a refresh
		// from passing as "UM_DEL deleted".
		Gui.waitFor(() -> row(t, "UM_DEL") == null && row(t, "ADMIN") != null);
		Gui.waitConsole("Delete User successful");
	}

	@Test
	public void changeTokenOfProvenUserAndPasswordAsAdmin() throws Exception {
		Gui.loginAdmin();
		assertEquals("", CSJApi.CSAddUser(6, "UM_TOK", rsaKey, "00000002", 0, "", 0));
		assertEquals("", CSJApi.CSAddUser(6, "UM_CHP", "old1", "00000002", 0, "", 4));
		CSJApi.CSSMLogoff();
		Gui.refresh("00000000");
		// nobody logged in: the user proves the old key, then gives the new one
		Dialog users = openUsers();
		select(table(users), "UM_TOK");
		Gui.press(users, "Change Token/Password...");
		chooseKeyfile("Choose User Token for Login", rsaKey);
		assertTrue(Gui.message("Information").contains("Login of user UM_TOK for Change Token successfully"));
		chooseKeyfile("Choose new User Token", newKey);
		assertTrue(Gui.message("Information").contains("UM_TOK successfully changed"));
		// After the change, login with the old key fails and login with the new key succeeds.
		assertTrue(CSJApi.CSSMUserLoginEx("UM_TOK", rsaKey, "", 0, 0).contains("B0860021"));
		assertEquals("", CSJApi.CSSMUserLoginEx("UM_TOK", newKey, "", 0, 0));
		CSJApi.CSSMLogoff();
		// a user manager sets the password without the old one
		Gui.loginAdmin();
		select(table(users), "UM_CHP");
		Gui.press(users, "Change Token/Password...");
		Dialog pwd = Gui.dialog("Change User Password");
		Gui.onEdt(() -> {
			// Only the fields that are showing are counted. Exactly two means the old-password
			// field is not offered when an administrator changes the password.
			List<JPasswordField> f = Gui.all(pwd, JPasswordField.class, x -> x.isShowing());
			assertEquals(2, f.size());
			f.get(0).setText("new1");
			f.get(1).setText("new1");
			return null;
		});
		Gui.press(pwd, "OK");
		assertTrue(Gui.message("Information").contains("UM_CHP successfully changed"));
		assertTrue(CSJApi.CSSMLoginHMACPwd("UM_CHP", "old1", 0).contains("B0860021"));
		assertEquals("", CSJApi.CSSMLoginHMACPwd("UM_CHP", "new1", 0));
	}

	@Test
	public void backupThenRestoreInEachMode() throws Exception {
		// The backup and restore test runs on 3204 so its changes to users stay off 3203. The
		// finally block logs off and switches back.
		Gui.use("3204@127.0.0.1");
		try {
			Gui.loginAdmin();
			assertEquals("", CSJApi.CSAddUser(4, "UM_A", rsaKey, "00000002", 0, "", 0));
			assertEquals("", CSJApi.CSAddUser(4, "UM_P", "old1", "00000002", 0, "", 4));
			Dialog users = openUsers();
			JTable t = table(users);
			Gui.waitFor(() -> row(t, "UM_P"));
			File ubu = Gui.tempFile("users.ubu");
			Gui.clearConsole();
			Gui.press(users, "Backup Users...");
			// The file is set and approved directly in the chooser, so no typing into the file
			// dialog is needed.
			JFileChooser fc = Gui.all(Gui.dialog("User Backup File"), JFileChooser.class, x -> true).get(0);
			Gui.onEdt(() -> {
				fc.setSelectedFile(ubu);
				fc.approveSelection();
				return null;
			});
			Gui.waitConsole("Backup User successful");
			// after the backup: UM_A deleted, UM_B added, UM_P with a new password
			assertEquals("", CSJApi.CSDelUser("UM_A"));
			assertEquals("", CSJApi.CSAddUser(4, "UM_B", ecKey, "00000002", 0, "", 5));
			assertEquals("", CSJApi.CSChangeUser(4, "UM_P", "new1", 4));
			// The add mode restores the missing UM_A and keeps UM_B and UM_P with its new
			// password. The overwrite mode restores UM_P's old password. The replace mode leaves
			// exactly the users in the backup, so UM_B disappears.
			restore(users, ubu, "Add users from backup");
			assertEquals("ADMIN UM_P UM_B UM_A ", names(t));
			assertEquals("", CSJApi.CSSMLoginHMACPwd("UM_P", "new1", 0));
			restore(users, ubu, "Add users from backup and overwrite existing users");
			assertEquals("ADMIN UM_P UM_B UM_A ", names(t));
			assertEquals("", CSJApi.CSSMLoginHMACPwd("UM_P", "old1", 0));
			restore(users, ubu, "Replace user.db with backup");
			assertEquals("ADMIN UM_A UM_P ", names(t));
			assertEquals("", CSJApi.CSSMUserLoginEx("UM_A", rsaKey, "", 0, 0));
		} finally {
			cleanUp();
			Gui.use("3203@127.0.0.1");
		}
	}

	@Test
	public void refusedWithoutAdministrator() throws Exception {
		Dialog users = openUsers();
		JTable t = table(users);
		Gui.waitFor(() -> row(t, "ADMIN"));
		// Without a login, all four management buttons must be disabled.
		for (String b : new String[] { "Add User...", "Backup Users...", "Restore Users...", "Delete User..." })
			assertFalse(b, Gui.button(users, b).isEnabled());
		Gui.onEdt(() -> {
			users.dispose();
			return null;
		});
		// the session ends while the dialog is open: the device refuses
		Gui.loginAdmin();
		Dialog users2 = openUsers();
		select(table(users2), "ADMIN");
		// The session ends while the dialog still shows an enabled Delete, so the refusal must
		// come from the device reply.
		CSJApi.CSSMLogoff();
		Gui.press(users2, "Delete User...");
		Gui.press(Gui.dialog("CryptoServer Administration"), "Yes");
		assertTrue(Gui.message("Error").contains("B0800005"));
		// attr is null, so the Add User dialog stays open after the error and can be retried
		// below.
		addUser(users2, "UM_NO", "Cryptographic User", "Keyfile (RSA Signature)", rsaKey, null);
		assertTrue(Gui.message("Error").contains("B0800005"));
		String names = names(table(users2));
		assertTrue(names.startsWith("ADMIN ") && !names.contains("UM_NO"));
		// logged in again, the token choice is cancelled: the token chosen before is not taken
		Gui.loginAdmin();
		Gui.press(Gui.dialog("Add User"), "OK");
		Gui.press(Gui.dialog("Choose User Token to Add a New User"), "Cancel");
		// The empty task waits until the event queue has processed the cancel. The test then waits
		// until no thread is still running UserAdd code, and only then checks that UM_NO was not
		// added.
		Gui.onEdt(() -> null);
		Gui.waitFor(() -> !Gui.running(f -> f.getClassName().startsWith("cat.UserAdd")));
		assertFalse(new String(CSJApi.CSListUser()).contains("UM_NO"));
	}

	// ---------------------------------------------------------------- helpers

	private static String key(String name, int type) throws Exception {
		String path = Gui.tempFile(name + ".key").getPath();
		// An empty reply from CSGenKeyFile means the key file was written.
		assertEquals("", CSJApi.CSGenKeyFile(path, type, 1024, "CryptoServer User", ""));
		return path;
	}

	private static Dialog openUsers() throws Exception {
		Gui.clickMenu("Manage", "User...");
		return Gui.dialog("User Management");
	}

	private static JTable table(Container c) throws Exception {
		// The test waits until the dialog contains a table.
		return Gui.waitFor(() -> Gui.all(c, JTable.class, x -> true).get(0));
	}

	/** The table row of the user, null if there is none (on the event thread) */
	private static Object[] row(JTable t, String name) {
		// A table with no columns yet has no model to read, so the method returns null instead of
		// reading cells.
		for (int r = 0; t.getColumnCount() > 0 && r < t.getRowCount(); r++)
			if (name.equals(t.getValueAt(r, 0))) {
				Object[] o = new Object[t.getColumnCount()];
				for (int c = 0; c < o.length; c++)
					o[c] = t.getValueAt(r, c);
				return o;
			}
		return null;
	}

	/** The names in the table once they are those of the device's users */
	private static String names(JTable t) throws Exception {
		// CSListUser separates fields with ";;" and gives five fields per user, so every fifth
		// field, starting at index 0, is a name.
		String[] f = new String(CSJApi.CSListUser()).split(";;");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < f.length; i += 5)
			sb.append(f[i]).append(' ');
		// The method returns the space-separated names, each followed by a space, once column 0 of
		// the table lists the same names in the same order as the device.
		return Gui.waitFor(() -> {
			StringBuilder shown = new StringBuilder();
			for (int r = 0; r < t.getRowCount(); r++)
				shown.append(t.getValueAt(r, 0)).append(' ');
			return shown.toString().equals(sb.toString()) ? sb.toString() : null;
		});
	}

	private static void select(JTable t, String name) throws Exception {
		// The row must exist before it can be selected, and the selection is made on the event
		// thread.
		Gui.waitFor(() -> row(t, name));
		Gui.onEdt(() -> {
			for (int r = 0; r < t.getRowCount(); r++)
				if (name.equals(t.getValueAt(r, 0)))
					t.setRowSelectionInterval(r, r);
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	private static JComboBox<Object> profiles(Container add) {
		// The profile combo box is the one that has exactly ten items.
		return Gui.all(add, JComboBox.class, c -> c.getItemCount() == 10).get(0);
	}

	/** Adds a user through the Add User dialog; attr null: leaves the dialog open for its error */
	private static void addUser(Dialog users, String name, String profile, String mech, String token, String attr) throws Exception {
		Gui.press(users, "Add User...");
		Dialog add = Gui.dialog("Add User");
		Gui.onEdt(() -> {
			// The name field is the plain text field without a tooltip, and the attribute field is
			// the one that has a tooltip.
			Gui.all(add, JTextField.class, f -> !(f instanceof JPasswordField) && f.getToolTipText() == null).get(0).setText(name);
			Gui.all(add, JTextField.class, f -> f.getToolTipText() != null).get(0).setText(attr == null ? "" : attr);
			profiles(add).setSelectedItem(profile);
			Gui.radio(add, mech).setSelected(true);
			return null;
		});
		Gui.press(add, "OK");
		// Password mechanisms open a dialog whose fields all get the same password. Key mechanisms
		// open the token chooser instead.
		if (mech.startsWith("Password")) {
			Dialog p = Gui.dialog("Set Password of new User");
			Gui.onEdt(() -> {
				for (JPasswordField f : Gui.all(p, JPasswordField.class, x -> true))
					f.setText(token);
				return null;
			});
			Gui.press(p, "OK");
		} else
			chooseKeyfile("Choose User Token to Add a New User", token);
		// Only when success is expected does the method wait for the Add User dialog to close.
		if (attr != null)
			Gui.waitFor(() -> !add.isShowing());
	}

	private static void chooseKeyfile(String title, String path) throws Exception {
		Dialog d = Gui.dialog(title);
		Gui.onEdt(() -> {
			Gui.radio(d, "Keyfile Token").setSelected(true);
			// The path goes into the first text field that is not a password field.
			Gui.all(d, JTextField.class, f -> !(f instanceof JPasswordField)).get(0).setText(path);
			return null;
		});
		Gui.press(d, "OK");
	}

	private static void restore(Dialog users, File ubu, String mode) throws Exception {
		// Each of the three restores clears the console first, so the success message waited for
		// below comes from this restore.
		Gui.clearConsole();
		Gui.press(users, "Restore Users...");
		Dialog d = Gui.dialog("Restore Behavior");
		Gui.onEdt(() -> {
			Gui.all(d, JTextField.class, x -> true).get(0).setText(ubu.getPath());
			// The restore mode is chosen by the exact label of its radio button.
			for (AbstractButton b : Gui.all(d, JRadioButton.class, b -> b.getText().equals(mode)))
				b.setSelected(true);
			return null;
		});
		Gui.press(d, "OK");
		Gui.waitConsole("Restore User successful");
	}
}
