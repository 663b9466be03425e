/*
 * Drives the login/logoff dialog of the administration window against the device at port 3202,
 * with an admin user, a password user and a key-file user. The class setup creates a signing key
 * file, logs in as admin to add two users (one authenticated by the password "secret1", one by the
 * new key), then logs off and refreshes so tests begin with nobody logged in. Each test opens the
 * dialog, selects a row with login, answers the next dialog with chooseKeyfile or password, and
 * reads the table through table. cleanUp logs everyone off after each test, so no login carries
 * over to the next one.
 */
package cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;

import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Manage → Login/Logoff... with key files and passwords, against the stand-in device 3202
 */
public class LoginTest {

	/**
	 * The basedir system property falls back to the parent directory when unset, so the admin key
	 * resolves relative to the module or to its parent.
	 */
	static String adminKey = new File(System.getProperty("basedir", ".."), "stubs/ADMIN.key").getPath();

	@BeforeClass
	public static void start() throws Exception {
		Gui.start("3001@127.0.0.1");
		Gui.use("3202@127.0.0.1");
		String key = Gui.tempFile("lg_key.key").getPath();
		// The native API returns an empty string on success, so each setup call is asserted
		// against "".
		assertEquals("", CSJApi.CSGenKeyFile(key, 2, 1024, "CryptoServer User", ""));
		Gui.loginAdmin();
		// The mask strings add up in the auth state: ADMIN's 22000000 plus LG_PWD's 00000002 gives
		// the 22000002 the first test waits for.
		assertEquals("", CSJApi.CSAddUser(6, "LG_PWD", "secret1", "00000002", 0, "", 4));
		assertEquals("", CSJApi.CSAddUser(6, "LG_KEY", key, "00200000", 0, "", 5));
		// Logging off the API session and then refreshing with the expected state 00000000 makes
		// the window match the device before any test runs.
		CSJApi.CSSMLogoff();
		Gui.refresh("00000000");
	}

	@After
	public void cleanUp() throws Exception {
		Gui.logoffAll();
	}

	@Test
	public void loginKeyAndPasswordThenLogoffAll() throws Exception {
		Dialog d = open();
		JTable t = Gui.all(d, JTable.class, x -> true).get(0);
		// Waits until all three rows are loaded, then compares the flattened text; every row
		// starts with "-" because nobody is logged in yet.
		assertEquals("- ADMIN 22000000 RSA Sign - LG_PWD 00000002 HMAC Password - LG_KEY 00200000 ECDSA Sign ",
				Gui.waitFor(() -> t.getRowCount() == 3 ? table(t) : null));
		login(d, t, "ADMIN");
		chooseKeyfile(adminKey);
		Gui.waitFor(() -> table(t).contains("+ ADMIN"));
		// Running an empty task on the event thread lets queued UI events finish before the
		// dialog's cancel flag is read.
		Gui.onEdt(() -> null);
		assertFalse(((UserLogin) d).b_ChooseTokenCore_Cancel);
		login(d, t, "LG_PWD");
		password("LG_PWD", "secret1");
		Gui.waitFor(() -> table(t).contains("+ LG_PWD"));
		// Both logins count: the status field shows the combined mask only after the second one
		// succeeds.
		Gui.waitFor(() -> CAT.jTxtAuthState.getText().contains("22000002"));
		Gui.press(d, "Logoff All...");
		Gui.press(Gui.dialog("CryptoServer Administration"), "Yes");
		Gui.waitFor(() -> CAT.jTxtAuthState.getText().contains("00000000"));
		Gui.waitFor(() -> !table(t).contains("+"));
	}

	@Test
	public void wrongPasswordAndForeignKeyRefused() throws Exception {
		Dialog d = open();
		JTable t = Gui.all(d, JTable.class, x -> true).get(0);
		login(d, t, "LG_PWD");
		password("LG_PWD", "wrong");
		// A wrong password is refused with code B0860021 and leaves LG_PWD logged off.
		assertTrue(Gui.message("Error").contains("B0860021"));
		login(d, t, "LG_KEY");
		// LG_KEY presents ADMIN's key instead of its own, which the device refuses with the same
		// code plus a setup hint.
		chooseKeyfile(adminKey);
		String error = Gui.message("Error");
		assertTrue(error, error.contains("B0860021") && error.contains("-Setup CryptoServer-"));
		// Neither failed login changed the device's auth state.
		assertEquals("00000000", CSJApi.CSShowAuthState());
		Gui.waitFor(() -> table(t).startsWith("- ADMIN") && !table(t).contains("+"));
	}

	// ---------------------------------------------------------------- helpers

	private static Dialog open() throws Exception {
		Gui.clickMenu("Manage", "Login/Logoff...");
		return Gui.dialog("Login/Logoff User");
	}

	/** The rows as text, the login status as + or -, without the hidden attributes (on the event thread) */
	private static String table(JTable t) {
		StringBuilder sb = new StringBuilder();
		// The column check yields an empty string while the model has no columns yet, so callers
		// inside waitFor simply poll again.
		for (int r = 0; t.getColumnCount() > 0 && r < t.getRowCount(); r++) {
			// Column 0 holds an icon whose string form ends in ok.png for a logged-in user;
			// columns 1 to 3 are appended as name, mask and mechanism, e.g. "- ADMIN 22000000 RSA
			// Sign ".
			sb.append(t.getValueAt(r, 0).toString().endsWith("ok.png") ? "+ " : "- ");
			for (int c = 1; c < 4; c++)
				sb.append(t.getValueAt(r, c)).append(' ');
		}
		return sb.toString();
	}

	private static void login(Dialog d, JTable t, String user) throws Exception {
		// Rows may load after the dialog opens, so the selection is retried until column 1 holds
		// the user name.
		Gui.waitFor(() -> {
			for (int r = 0; r < t.getRowCount(); r++)
				if (user.equals(t.getValueAt(r, 1))) {
					t.setRowSelectionInterval(r, r);
					return true;
				}
			return false;
		});
		// Login... acts on the selected row, so it is pressed only after the selection succeeded.
		Gui.press(d, "Login...");
	}

	private static void chooseKeyfile(String path) throws Exception {
		Dialog d = Gui.dialog("Choose User Token for Login");
		Gui.onEdt(() -> {
			Gui.radio(d, "Keyfile Token").setSelected(true);
			// JPasswordField extends JTextField, so password fields are excluded to reach the path
			// field.
			Gui.all(d, JTextField.class, f -> !(f instanceof JPasswordField)).get(0).setText(path);
			return null;
		});
		Gui.press(d, "OK");
	}

	private static void password(String user, String pwd) throws Exception {
		Dialog d = Gui.dialog("User Password of " + user);
		Gui.onEdt(() -> {
			Gui.all(d, JPasswordField.class, x -> true).get(0).setText(pwd);
			return null;
		});
		Gui.press(d, "OK");
	}
}
