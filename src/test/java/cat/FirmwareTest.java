/*
 * Drives the Setup CryptoServer dialog and the Import Firmware Decryption Key dialog. Each test
 * uses its own device address, because installing firmware deletes users, restarts the device or
 * changes its mode. A package is written as a text file of module lines. setup fills the open
 * dialog, confirms it and returns the title and text of the final message, which the tests check
 * along with the console, the user list and the device info. Most tests log off in finally and
 * wait for the logged-out status.
 */
package cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Firmware setup and the firmware decryption key, against the stand-in devices 35xx@127.0.0.1
 */
public class FirmwareTest {

	/**
	 * The full user list expected after a new installation: only ADMIN is left.
	 */
	static final String FACTORY_USERS = "ADMIN;;22000000;;RSA Sign;;-;; ;;";

	@BeforeClass
	public static void start() throws Exception {
		Gui.start("3001@127.0.0.1");
	}

	/** A package of the stand-in: its modules, one NAME VERSION a line */
	private static String pkg(String name, String modules) throws Exception {
		// Each call gets a new temporary folder, so equal names never clash.
		File f = Gui.tempFile(name);
		Files.writeString(f.toPath(), modules);
		return f.getPath();
	}

	/** Fills the open Setup dialog (licence null: as the dialog shows it), presses Setup... and Yes; gives the title and text of the result */
	private static String setup(String pkgPath, String licence, boolean newInstall) throws Exception {
		startSetup(pkgPath, licence, newInstall);
		return result();
	}

	/** Fills the open Setup dialog as setup does, presses Setup... and Yes */
	private static void startSetup(String pkgPath, String licence, boolean newInstall) throws Exception {
		// The dialog must already be open from the menu or the toolbar.
		Dialog dlg = Gui.dialog("Setup CryptoServer");
		Gui.onEdt(() -> {
			// In component order, the first editable field takes the package path and the second
			// the licence path.
			JTextField[] f = Gui.all(dlg, JTextField.class, JTextField::isEditable).toArray(new JTextField[0]);
			f[0].setText(pkgPath);
			// With null, the licence field keeps what the dialog filled in, such as the path from
			// the settings.
			if (licence != null)
				f[1].setText(licence);
			// Selects the first radio button whose text starts with "New" or with "Update".
			Gui.all(dlg, JRadioButton.class, b -> b.getText().startsWith(newInstall ? "New" : "Update")).get(0).setSelected(true);
			return null;
		});
		Gui.press(dlg, "Setup...");
		Gui.press(Gui.dialog("CryptoServer Administration"), "Yes");
	}

	/** Waits for the information or error message of the program, closes it and gives its title and text */
	private static String result() throws Exception {
		// The trailing space needs a word after "Administration", as in "... Information" or "...
		// Error", so a dialog titled just "CryptoServer Administration" does not match.
		Dialog result = Gui.dialog("CryptoServer Administration ");
		String t = result.getTitle() + "\n" + Gui.text(result);
		Gui.press(result, null);
		// Waits until it is gone, so that a later lookup cannot find this dialog again.
		Gui.waitFor(() -> !result.isShowing());
		return t;
	}

	private static String users() {
		return new String(CSJApi.CSListUser());
	}

	@Test
	public void updateFromToolbarInstallsPackage() throws Exception {
		Gui.use("3501@127.0.0.1");
		Gui.loginAdmin();
		try {
			Gui.press(Gui.cat, "Manage Firmware");
			// Two modules, installed as an update, are expected to load.
			String reply = setup(pkg("fw.mpkg", "CXI 2.2.0.0\nNEWMOD 1.0.0.0\n"), "", false);
			assertTrue(reply, reply.startsWith("CryptoServer Administration Information"));
			assertTrue(reply, reply.contains("fw.mpkg successfully loaded (update), 2 modules installed"));
			Gui.waitConsole("loading NEWMOD 1.0.0.0 ... ok");
			// the progress poller ends after ten polls with nothing new
			Gui.waitFor(() -> !Gui.running(f -> f.getClassName().startsWith("cat.SetupCS")));
			Gui.waitFor(() -> CAT.jTxtAuthState.getText().contains("00000000"));	// the device restarted
			Gui.clickMenu("Show", "Firmware");
			String list = Gui.waitFor(() -> {
				String c = CAT.jTextArea.getText();
				c = c.substring(c.lastIndexOf("=== CryptoServer List Firmware") + 1);	// the whole console until it shows
				// The substring has dropped the first "=", so the section starts with "=="; until
				// the list shows NEWMOD or an error, null keeps the poll going.
				return c.startsWith("== CryptoServer List Firmware") && (c.contains("NEWMOD") || c.contains("Error")) ? c : null;
			});
			assertTrue(list, list.contains("SMOS") && list.contains("NEWMOD") && list.contains("2.2.0.0"));
		} finally {
			CSJApi.CSSMLogoff();
			Gui.refresh("00000000");
		}
	}

	@Test
	public void newInstallationDeletesUsersAddedBefore() throws Exception {
		Gui.use("3502@127.0.0.1");
		Gui.loginAdmin();
		try {
			// as UserAdd adds an HMAC password user
			assertEquals("", CSJApi.CSAddUser(4, "HM01", "secret", "00000002", 0, "", 4));
			assertTrue(users().contains("HM01;;"));
			Gui.clickMenu("Manage", "Firmware...");
			// Three modules are loaded as a new installation, which must delete every user that
			// was added before.
			String reply = setup(pkg("full.mpkg", "SMOS 5.7.0.0\nCMDS 3.7.0.0\nADM 3.0.5.0\n"), "", true);
			assertTrue(reply, reply.contains("full.mpkg successfully loaded (new installation), 3 modules installed"));
			Gui.waitConsole("deleting firmware, users and data ... ok");
			// Only the factory user remains; HM01 is gone.
			assertEquals(FACTORY_USERS, users());
		} finally {
			CSJApi.CSSMLogoff();
			Gui.refresh("00000000");
		}
	}

	@Test
	public void updateAfterCancelledNewInstallationKeepsUsers() throws Exception {
		Gui.use("3507@127.0.0.1");
		Gui.loginAdmin();
		try {
			assertEquals("", CSJApi.CSAddUser(4, "HM02", "secret", "00000002", 0, "", 4));
			Gui.clickMenu("Manage", "Firmware...");
			SetupCS dlg = (SetupCS) Gui.dialog("Setup CryptoServer");
			Gui.waitFor(() -> !Gui.running(f -> f.getClassName().startsWith("cat.SetupCS")));
			dlg.b_needLANPwd = true;	// as a CryptoServer LAN answers
			String path = pkg("lan.mpkg", "CXI 2.2.0.0\n");
			startSetup(path, "", true);
			// The new installation is cancelled at the password prompt, so nothing is deleted; the
			// update that follows is confirmed.
			Gui.press(Gui.dialog("Password Input for CryptoServer LAN Access"), "Cancel");
			startSetup(path, "", false);
			Gui.press(Gui.dialog("Password Input for CryptoServer LAN Access"), "OK");
			String reply = result();
			assertTrue(reply, reply.contains("lan.mpkg successfully loaded (update)"));
			// HM02 is still listed, proving the cancelled new installation deleted no users.
			assertTrue(users().contains("HM02;;"));
		} finally {
			CSJApi.CSSMLogoff();
			Gui.refresh("00000000");
		}
	}

	@Test
	public void licenceShownFromSettingsIsLoaded() throws Exception {
		Gui.use("3503@127.0.0.1");
		Gui.loginAdmin();
		File lic = Gui.tempFile("cs.slf");
		Files.writeString(lic.toPath(), "LICENCE CS560000\n");
		// The licence path is stored in the settings, and setup below passes null, so the dialog's
		// own prefilled path is loaded.
		new IniSettings().SetLicenceFilePath(lic.getPath());
		try {
			Gui.clickMenu("Manage", "Firmware...");
			String reply = setup(pkg("lic.mpkg", "CXI 2.2.0.0\n"), null, false);
			assertTrue(reply, reply.contains("lic.mpkg successfully loaded (update), 1 module installed, licence file loaded"));
			Gui.waitConsole("loading licence file cs.slf ... ok");
			String info = CSJApi.CSGetInfo();
			// The device info reports the licence file that was loaded.
			assertTrue(info, info.contains(lic.getPath()));
		} finally {
			// Cleared, so later dialogs are not prefilled with this licence.
			new IniSettings().SetLicenceFilePath("");
			CSJApi.CSSMLogoff();
			Gui.refresh("00000000");
		}
	}

	@Test
	public void missingPackageOrLicenceGivesDeviceError() throws Exception {
		Gui.use("3504@127.0.0.1");
		Gui.loginAdmin();
		try {
			// A path in a fresh folder that is never written, so the file does not exist.
			String missing = Gui.tempFile("missing.mpkg").getPath();
			Gui.clickMenu("Manage", "Firmware...");
			String reply = setup(missing, "", false);
			assertTrue(reply, reply.startsWith("CryptoServer Administration Error"));
			assertTrue(reply, reply.contains("Error: B0830302 - cannot open package file " + missing));
			Gui.clickMenu("Manage", "Firmware...");
			// A valid package with a licence file that does not exist.
			reply = setup(pkg("ok.mpkg", "CXI 2.2.0.0\n"), Gui.tempFile("missing.slf").getPath(), false);
			assertTrue(reply, reply.contains("Error: B0830303 - cannot open licence file"));
			assertTrue(Gui.onEdt(() -> CAT.jTxtAuthState.getText()).contains("22000000"));	// nothing loaded: no restart
		} finally {
			CSJApi.CSSMLogoff();
			Gui.refresh("00000000");
		}
	}

	@Test
	public void bootloaderModeLoadsAfterClear() throws Exception {
		Gui.use("3505@127.0.0.1");
		Gui.loginAdmin();
		assertEquals("", CSJApi.CSBLClear(null, 1));		// as CSThread clears
		Gui.refresh("22000000");
		Gui.waitFor(() -> CAT.jTxtStatCSMode.getText().contains("Bootloader"));
		Gui.clickMenu("Manage", "Firmware...");
		String reply = setup(pkg("boot.mpkg", "SMOS 5.7.0.0\nCMDS 3.7.0.0\n"), "", false);
		assertTrue(reply, reply.contains("boot.mpkg successfully loaded (update), 2 modules installed"));
		// After loading, the mode must leave Bootloader and return to Operational.
		Gui.waitFor(() -> CAT.jTxtStatCSMode.getText().contains("Operational"));
	}

	/** Imports the key file with the password in the open Import dialog; gives the title and text of the result */
	private static String importKey(Dialog dlg, String key, String pwd) throws Exception {
		Gui.onEdt(() -> {
			Gui.radio(dlg, "Keyfile").setSelected(true);
			// The only text field that is not a password field takes the key file path.
			Gui.all(dlg, JTextField.class, f -> !(f instanceof JPasswordField)).get(0).setText(key);
			Gui.all(dlg, JPasswordField.class, f -> true).get(0).setText(pwd);
			return null;
		});
		Gui.press(dlg, "Import");
		return result();
	}

	@Test
	public void fwDecKeyFromKeyFileNeedsItsPassword() throws Exception {
		Gui.use("3506@127.0.0.1");
		Gui.loginAdmin();
		String key = Gui.tempFile("fwdec.key").getPath();
		// An empty reply means the key file was generated, encrypted with "secret".
		assertEquals("", CSJApi.CSGenKeyFile(key, 1, 2048, "FWDEC", "secret"));
		Dialog dlg = null;
		try {
			Gui.clickMenu("Manage", "Firmware Decryption Key...");
			dlg = Gui.dialog("Import Firmware Decryption Key");
			// A wrong password gives an error and leaves the dialog open, so it is reused for the
			// retry.
			String reply = importKey(dlg, key, "wrong");
			assertTrue(reply, reply.startsWith("CryptoServer Administration Error") && reply.contains("wrong password"));
			reply = importKey(dlg, key, "secret");
			assertTrue(reply, reply.startsWith("CryptoServer Administration Information") && reply.contains("successfully imported"));
			Gui.waitConsole("Import successful");
			String fromFile = CSJApi.CSGetInfo();
			// The device info now shows a key check value for the firmware decryption key.
			assertTrue(fromFile, fromFile.contains("FwDecKey  = KCV "));

			// from the smartcard in the reader of File -> Settings..., where Keyfile... -> Copy to Smartcard put another key
			String other = Gui.tempFile("other.key").getPath();
			// A second key without a password, copied to the smartcard token of the settings.
			assertEquals("", CSJApi.CSGenKeyFile(other, 1, 1024, "FWDEC", ""));
			assertEquals("", CSJApi.CSKeyToSC(other, "", new Tools().GetKeySCToken(null), 1));
			// An effectively final copy, because dlg is reassigned and a lambda cannot capture it.
			Dialog sc = dlg;
			Gui.onEdt(() -> {
				Gui.radio(sc, "Smartcard").setSelected(true);
				return null;
			});
			Gui.press(dlg, "Import");
			reply = result();
			assertTrue(reply, reply.startsWith("CryptoServer Administration Information") && reply.contains("successfully imported"));
			String fromCard = CSJApi.CSGetInfo();
			// The smartcard held another key, so the device info must change.
			assertNotEquals(fromFile, fromCard);
			importKey(dlg, other, "");
			// Importing the same other key from its file leaves the info unchanged, so the card
			// held exactly that key.
			assertEquals(fromCard, CSJApi.CSGetInfo());
		} finally {
			// Null when the dialog never opened, so there is nothing to cancel.
			if (dlg != null)
				Gui.press(dlg, "Cancel");
			CSJApi.CSSMLogoff();
			Gui.refresh("00000000");
		}
	}
}
