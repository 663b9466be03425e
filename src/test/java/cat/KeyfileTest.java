/*
 * Drives the Keyfile Token Management dialog: generates an RSA key file with a password and an EC
 * key file without one, registers both as users and logs them in. It then changes the RSA file's
 * password and checks that the old password fails and the new one works. The class connects once
 * to device 3201. After each test, every dialog is closed and every user logged off.
 */
package cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Authentication Token → Keyfile...: generate, change the password, log in, against the stand-in device 3201
 */
public class KeyfileTest {

	@BeforeClass
	public static void start() throws Exception {
		Gui.start("3001@127.0.0.1");
		Gui.use("3201@127.0.0.1");
	}

	@After
	public void cleanUp() throws Exception {
		// Runs after failures too, so a dialog left open cannot block the next test.
		Gui.logoffAll();
	}

	@Test
	public void generateChangePasswordAndLogIn() throws Exception {
		File rsa = Gui.tempFile("kf_rsa.key");
		String ec = Gui.tempFile("kf_ec").getPath();
		generate(rsa.getPath(), "RSA", "old1");
		generate(ec, "Elliptic Curve", null);
		// The generated EC file is read with ".key" appended to the name given.
		ec += ".key";
		String text = new String(Files.readAllBytes(new File(ec).toPath()));
		// Only the EC file holds a CURVE entry, beside its public and private parts.
		assertTrue(text.contains("CURVE") && text.contains("PUB") && text.contains("PRV"));
		assertFalse(new String(Files.readAllBytes(rsa.toPath())).contains("CURVE"));
		Gui.loginAdmin();
		assertEquals("", CSJApi.CSAddUser(6, "KF_RSA", rsa.getPath(), "00000002", 0, "", 0));
		assertEquals("", CSJApi.CSAddUser(5, "KF_EC", ec, "00000002", 0, "", 5));
		CSJApi.CSSMLogoff();
		// The EC file has no password, so logging in with an empty one succeeds.
		assertEquals("", CSJApi.CSSMUserLoginEx("KF_EC", ec, "", 5, 0));
		// The RSA file is encrypted with "old1", so an empty password fails.
		assertTrue(CSJApi.CSSMUserLoginEx("KF_RSA", rsa.getPath(), "", 0, 0).contains("Error"));

		// Tab 1 holds the password change.
		Dialog d = open(1);
		changePassword(d, rsa.getPath(), "wrong", "new1");
		assertTrue(Gui.message("Error").contains("wrong password"));
		changePassword(d, rsa.getPath(), "old1", "new1");
		assertTrue(Gui.message("Information").contains("Password of keyfile token successfully changed"));
		assertTrue(CSJApi.CSSMUserLoginEx("KF_RSA", rsa.getPath(), "old1", 0, 0).contains("Error"));
		assertEquals("", CSJApi.CSSMUserLoginEx("KF_RSA", rsa.getPath(), "new1", 0, 0));
		// Both key file users are logged in at the end.
		assertEquals("00000002\nKF_EC;;KF_RSA;;", CSJApi.CSShowAuthState());
	}

	// ---------------------------------------------------------------- helpers

	private static Dialog open(int tab) throws Exception {
		Gui.clickMenu("Authentication Token", "Keyfile...");
		Dialog d = Gui.dialog("Keyfile Token Management");
		Gui.onEdt(() -> {
			Gui.all(d, JTabbedPane.class, x -> true).get(0).setSelectedIndex(tab);
			return null;
		});
		return d;
	}

	/** The showing text fields (passwords or not) of the selected tab */
	private static List<JTextField> fields(Container d, boolean pwd) {
		// Only showing fields count, so the fields of the hidden tab are skipped.
		return Gui.all(d, JTextField.class, f -> f.isShowing() && (f instanceof JPasswordField) == pwd);
	}

	/** Generates a key file: RSA of 1024 bits or EC, encrypted with the password unless it is null */
	private static void generate(String path, String type, String pwd) throws Exception {
		Dialog d = open(0);
		// Waits until the Generate button shows, so the tab is laid out before it is filled.
		Gui.button(d, "Generate");
		Gui.onEdt(() -> {
			Gui.all(d, JRadioButton.class, b -> b.getText().startsWith(type)).get(0).setSelected(true);
			Gui.all(d, JComboBox.class, x -> true).get(0).setSelectedIndex(0);
			// Ticked only when a password is given.
			Gui.all(d, JCheckBox.class, x -> true).get(0).setSelected(pwd != null);
			fields(d, false).get(0).setText(path);
			// Every password field, such as the entry and its repeat, gets the same text.
			for (JTextField f : fields(d, true))
				f.setText(pwd == null ? "" : pwd);
			return null;
		});
		Gui.press(d, "Generate");
		assertTrue(Gui.message("Information").contains("successfully generated"));
		Gui.onEdt(() -> {
			// Disposed, because every generate opens the dialog anew.
			d.dispose();
			return null;
		});
	}

	private static void changePassword(Dialog d, String path, String old, String pwd) throws Exception {
		Gui.button(d, "Change");
		Gui.onEdt(() -> {
			fields(d, false).get(0).setText(path);
			List<JTextField> p = fields(d, true);
			// In component order: the old password, then the new one and its repeat.
			p.get(0).setText(old);
			p.get(1).setText(pwd);
			p.get(2).setText(pwd);
			return null;
		});
		Gui.press(d, "Change");
	}
}
