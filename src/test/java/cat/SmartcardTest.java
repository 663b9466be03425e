/*
 * Tests smartcard token management and copying a key file to a card, going through the PIN pad
 * entries of the settings. Class setup saves the three PIN pad entries, and restore writes them
 * back with "" for any that were unset. Each test chooses its own reader port through reader, so
 * the state one test leaves on a card does not reach another. open, tab, act, generate and info
 * drive the dialog's tabs (0 and 4 generate, 1 restore RSA, 2 restore EC, 3 copy, 5 change PIN, 6
 * info); close disposes the dialog and stray message boxes.
 */
package cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Smartcards and the PIN pad: Authentication Token → Smartcard... and Keyfile... (Copy to Smartcard),
 * each test on a PIN pad reader of its own (a new reader holds an empty card).
 */
public class SmartcardTest {

	static String type, port, param;

	@BeforeClass
	public static void start() throws Exception {
		Gui.start("3301@127.0.0.1");
		type = IniSettings.GetEntry("PINPadType");
		port = IniSettings.GetEntry("PINPadPort");
		param = IniSettings.GetEntry("PinPadParam");
	}

	@AfterClass
	public static void restore() {
		// An entry that was unset is stored as "".
		IniSettings.SetEntry("PINPadType", type == null ? "" : type, null);
		IniSettings.SetEntry("PINPadPort", port == null ? "" : port, null);
		IniSettings.SetEntry("PinPadParam", param == null ? "" : param, null);
	}

	/** The PIN pad of File → Settings... */
	private static void reader(String padType, String padPort) {
		IniSettings.SetEntry("PINPadType", padType, null);
		IniSettings.SetEntry("PINPadPort", padPort, null);
	}

	private static Dialog open() throws Exception {
		Gui.clickMenu("Authentication Token", "Smartcard...");
		return Gui.dialog("Smartcard Token Management");
	}

	/** Closes the dialog and any message box left open */
	private static void close(Dialog d) throws Exception {
		Gui.onEdt(() -> {
			// Message boxes still open with the administration title, e.g. after a failed
			// assertion, are disposed so none stays open into the next test.
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle().startsWith("CryptoServer Administration"))
					w.dispose();
			d.dispose();
			return null;
		});
	}

	/** Selects the tab; on the generate tabs types the Key-Info and picks EC, or leaves RSA (as shown) of 1024 bits */
	private static void tab(Dialog d, int i, String keyInfo, boolean ec) throws Exception {
		Gui.onEdt(() -> {
			JTabbedPane t = Gui.all(d, JTabbedPane.class, x -> true).get(0);
			t.setSelectedIndex(i);
			Container p = (Container) t.getSelectedComponent();
			if (keyInfo != null) {
				Gui.all(p, JTextField.class, x -> true).get(0).setText(keyInfo);
				if (ec)
					Gui.all(p, JRadioButton.class, x -> x.getText().startsWith("Elliptic")).get(0).doClick();
				// Selecting index 1 and then 0 fires a change even when 0 was already selected,
				// leaving the first size in the list.
				JComboBox<?> size = Gui.all(p, JComboBox.class, x -> true).get(0);
				size.setSelectedIndex(1);
				size.setSelectedIndex(0);
			}
			return null;
		});
	}

	/** Presses the action button of the tab and gives the text of the message box (title part) that follows */
	private static String act(Dialog d, int i, String button, String title) throws Exception {
		tab(d, i, null, false);
		Gui.press(d, button);
		return Gui.message(title);
	}

	private static String generate(Dialog d, int i, String keyInfo, boolean ec) throws Exception {
		tab(d, i, keyInfo, ec);
		Gui.press(d, "Generate");
		// Matches any box whose title contains "Administration".
		return Gui.message("Administration");
	}

	private static String info(Dialog d) throws Exception {
		return act(d, 6, "Show Info", "Information");
	}

	@Test
	public void everyTabWritesWhatInfoShows() throws Exception {
		reader("Utimaco cyberJack One", "/dev/ttyS3");
		Gui.clearConsole();
		Dialog d = open();
		try {
			// Tab 0 writes backup shares of a new RSA or EC key (alice, carol); tab 4 writes the
			// user key (bob).
			assertTrue(generate(d, 0, "alice", false).contains("Smartcard keytoken successfully generated"));
			assertTrue(generate(d, 0, "carol", true).contains("Smartcard keytoken successfully generated"));
			assertTrue(generate(d, 4, "bob", false).contains("Smartcard keytoken successfully generated"));
			String s = info(d);
			assertTrue(s, s.contains("User key: RSA 1024, Key-Info 'bob'"));
			assertTrue(s, s.contains("RSA backup shares: 1 and 2 of RSA 1024 key 'alice'"));
			assertTrue(s, s.contains("EC backup shares: 1 and 2 of EC secp256r1 key 'carol'"));

			// Restoring RSA makes alice's backup the user key, replacing bob.
			assertTrue(act(d, 1, "Restore RSA", "Information").contains("RSA Smartcard keytoken successfully created"));
			assertTrue(info(d).contains("User key: RSA 1024, Key-Info 'alice'"));
			assertTrue(act(d, 2, "Restore EC", "Information").contains("EC Smartcard keytoken successfully created"));
			assertTrue(info(d).contains("User key: EC secp256r1, Key-Info 'carol'"));
			assertTrue(act(d, 3, "Copy", "Information").contains("Backup part of smartcard successfully copied"));
			assertTrue(act(d, 5, "Change PIN", "Information").contains("PIN of smartcard successfully changed"));
			s = info(d);
			// After the copy and the PIN change the backup shares are still on the card.
			assertTrue(s, s.contains("PIN: changed 1 time(s)") && s.contains("RSA backup shares: 1 and 2"));
			// The PIN pad prompt names the token built from pad type and port, here
			// ":cs2:cjo:/dev/ttyS3".
			assertTrue(Gui.console().contains("PIN pad :cs2:cjo:/dev/ttyS3: insert backup smartcard for XOR share 2 of backup 1\n"));
		} finally {
			close(d);
		}
	}

	@Test
	public void emptyKeyInfoAndEmptyCardAreRefused() throws Exception {
		reader("REINER SCT cyberJack", "/dev/ttyS4");
		Dialog d = open();
		try {
			// Empty Key-Info is refused on both generate tabs.
			assertTrue(generate(d, 0, "", false).contains("Key-Info must have a minimal length of 1 character!"));
			assertTrue(generate(d, 4, "", true).contains("Key-Info must have a minimal length of 1 character!"));
			assertTrue(act(d, 1, "Restore RSA", "Error").contains("no RSA backup share on card"));
			assertTrue(act(d, 3, "Copy", "Error").contains("holds no backup share"));
			assertTrue(info(d).contains("User key: none"));
		} finally {
			close(d);
		}
	}

	@Test
	public void secondClickWhileOperationRunsIsIgnored() throws Exception {
		reader("Autodetection", "/dev/ttyS5");
		Dialog d = open();
		try {
			tab(d, 6, null, false);
			Gui.clearConsole();
			// Holding GUILock stands for a running operation; the press must be ignored, and
			// draining the event queue first makes that check meaningful.
			GUILock.lock();		// an operation runs
			Gui.press(d, "Show Info");
			Gui.onEdt(() -> null);
			assertFalse(Gui.console().contains("=== Show smartcard Info ==="));
			GUILock.unlock();
			Gui.press(d, "Show Info");
			assertTrue(Gui.message("Information").contains("Smartcard: JC20-"));
			// split with -1 keeps trailing empty pieces, so pieces minus one counts occurrences
			// exactly; one means the locked press never ran later.
			assertEquals(1, Gui.console().split("=== Show smartcard Info ===", -1).length - 1);
		} finally {
			GUILock.unlock();
			close(d);
		}
	}

	@Test
	public void generateOnOldCardAnswersB906A00B() throws Exception {
		reader("Bull CP8", "/dev/ttyS6");
		Dialog d = open();
		try {
			String s = generate(d, 4, "dave", false);
			assertTrue(s, s.contains("B906A00B") && s.contains("JC20-XXXXXX is 2.0"));
			s = info(d);
			assertTrue(s, s.contains("Smartcard: JC11-") && s.contains("User key: none"));
		} finally {
			close(d);
		}
	}

	@Test
	public void keySCTokenPerPadTypeAndPort() throws Exception {
		// Each case maps pad type and port to the token ":cs2:<code>:<port>"; three pad types
		// share the code cp8.
		String[][] cases = { { "Autodetection", "USB0", ":cs2:auto:USB0" },
				{ "Utimaco cyberJack One", "/dev/ttyS1", ":cs2:cjo:/dev/ttyS1" },
				{ "REINER SCT cyberJack", "USB0", ":cs2:cyb:USB0" }, { "XIRING CP8", "COM2", ":cs2:cp8:COM2" },
				{ "Ingenico Safepad", "USB0", ":cs2:cp8:USB0" }, { "Bull CP8", "COM1", ":cs2:cp8:COM1" } };
		for (String[] c : cases) {
			reader(c[0], c[1]);
			assertEquals(c[2], new Tools().GetKeySCToken(null));
		}
		// With a PIN pad parameter set, the token carries it after an "@".
		new IniSettings().SetPPDParam("6070@localhost");
		assertEquals(":cs2:cp8:USB0@6070@localhost", new Tools().GetKeySCToken(null));
		// An unknown pad type makes the info action fail with an error.
		reader("no PIN pad", "USB0");
		Dialog d = open();
		try {
			assertTrue(act(d, 6, "Show Info", "Error").contains("No valid PIN pad type available"));
		} finally {
			close(d);
		}
	}

	@Test
	public void keyfileCopiedToSmartcardShowsInCardInfo() throws Exception {
		reader("Utimaco cyberJack One", "/dev/ttyS7");
		File key = Gui.tempFile("carduser.key");
		// The key file is protected by "secret"; the card's Key-Info checked later matches the
		// file's base name carduser.
		assertEquals("", CSJApi.CSGenKeyFile(key.getPath(), 1, 1024, "CryptoServer User", "secret"));
		Gui.clickMenu("Authentication Token", "Keyfile...");
		Dialog k = Gui.dialog("Keyfile Token Management");
		try {
			// The wrong password is refused before the correct one stores the key.
			assertTrue(copy(k, key, "wrong").contains("wrong password for keyfile"));
			assertTrue(copy(k, key, "secret").contains("successfully stored on smartcard"));
		} finally {
			close(k);
		}
		Dialog d = open();
		try {
			assertTrue(info(d).contains("User key: RSA 1024, Key-Info 'carduser'"));
		} finally {
			close(d);
		}
	}

	/** Keyfile... → Copy to Smartcard with the key file and password given; the text of the message box */
	private static String copy(Dialog k, File key, String pwd) throws Exception {
		Gui.onEdt(() -> {
			JTabbedPane t = Gui.all(k, JTabbedPane.class, x -> true).get(0);
			// Tab 2 of the key file dialog copies to the card; the first text field that is not a
			// password field takes the path.
			t.setSelectedIndex(2);
			Container p = (Container) t.getSelectedComponent();
			Gui.all(p, JTextField.class, x -> !(x instanceof JPasswordField)).get(0).setText(key.getPath());
			Gui.all(p, JPasswordField.class, x -> true).get(0).setText(pwd);
			return null;
		});
		Gui.press(k, "Backup");
		return Gui.message("Administration");
	}
}
