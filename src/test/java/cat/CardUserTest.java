package cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Smartcard users: Manage → User... → Add User with the three smartcard mechanisms, their login
 * through Manage → Login/Logoff... and Change Token, against the stand-in device 3350; each reader holds its own card.
 */
public class CardUserTest {

	@BeforeClass
	public static void start() throws Exception {
		Gui.start("3001@127.0.0.1");
		Gui.use("3350@127.0.0.1");
	}

	@After
	public void cleanUp() throws Exception {
		// Also called in the middle of emptyOrForeignCardRefused, to reset between its two halves.
		Gui.logoffAll();
	}

	@Test
	public void addSmartcardUsersLogInAtHostPinPad() throws Exception {
		// CU1 gets an RSA key and CU2 an EC key, so the two users are bound to different cards.
		cardKey("CU1", "cu_rsa", false);
		cardKey("CU2", "cu_ec", true);
		Gui.loginAdmin();
		reader("CU1");
		addUser("CU_RSA", "Smartcard (RSA Signature)");
		reader("CU2");
		addUser("CU_EC", "Smartcard (ECDSA Signature)");
		logoffAll();
		// CU2 is still the reader, so CU_EC logs in first, and the reader is switched before
		// CU_RSA logs in.
		login("CU_EC", null);
		reader("CU1");
		login("CU_RSA", null);
		assertEquals("00000002\nCU_EC;;CU_RSA;;", CSJApi.CSShowAuthState());
		// The host PIN pad prompt names the reader port CU2.
		assertTrue(Gui.console().contains("PIN pad :cs2:cjo:CU2: insert smartcard of the user\n"));
	}

	@Test
	public void addPinPadUserLogsInAtCryptoServer() throws Exception {
		cardKey("CU3", "cu_pp", false);
		Gui.loginAdmin();
		addUser("CU_PP", "Smartcard (PIN Pad at CryptoServer)");
		logoffAll();
		// Cleared so that the match below sees only this login's prompt.
		Gui.clearConsole();
		login("CU_PP", null);
		assertEquals("00000002\nCU_PP;;", CSJApi.CSShowAuthState());
		// The prompt of the device's own PIN pad carries a card number, so it is matched as a
		// pattern.
		assertTrue(Gui.console().matches("(?s).*PIN pad of CryptoServer \\S+: insert smartcard JC20-\\d+ of user CU_PP\n.*"));
	}

	@Test
	public void changeTokenOfCardUsers() throws Exception {
		cardKey("CU4", "cu_old", false);
		cardKey("CU5", "cu_new", false);
		Gui.loginAdmin();
		// Both users are added with the card in CU4.
		reader("CU4");
		addUser("CU_CPP", "Smartcard (PIN Pad at CryptoServer)");
		addUser("CU_CHG", "Smartcard (RSA Signature)");
		logoffAll();
		// nobody logged in: each user proves the old card, then a second reader holds the new one
		Dialog users = openUsers();
		for (String user : new String[] { "CU_CPP", "CU_CHG" }) {
			reader("CU4");
			// In the user list the names are in column 0.
			select(Gui.all(users, JTable.class, x -> true).get(0), user, 0);
			Gui.press(users, "Change Token/Password...");
			chooseSmartcard("Choose User Token for Login");
			// Only CU_CHG's login message is checked.
			if (user.equals("CU_CHG"))
				assertTrue(Gui.message("Information").contains("Login of user CU_CHG for Change Token successfully"));
			reader("CU5");
			chooseSmartcard("Choose new User Token");
			assertTrue(Gui.message("Information").contains(user + " successfully changed"));
		}
		// Afterwards the old card is refused and the new one logs in, and the PIN pad user logs in
		// with CSSMLoginRSASC.
		assertTrue(CSJApi.CSSMUserLoginEx("CU_CHG", ":cs2:cjo:CU4", "", 0, 0).contains("B0860021"));
		assertEquals("", CSJApi.CSSMUserLoginEx("CU_CHG", ":cs2:cjo:CU5", "", 0, 0));
		assertEquals("", CSJApi.CSSMLoginRSASC("CU_CPP", 0));
		assertEquals("00000002\nCU_CHG;;CU_CPP;;", CSJApi.CSShowAuthState());
	}

	@Test
	public void emptyOrForeignCardRefused() throws Exception {
		cardKey("CU6", "cu_own", false);
		cardKey("CU7", "cu_other", false);
		Gui.loginAdmin();
		// CU8 holds no key, so adding a user fails with B0830042, and cleanUp logs off before the
		// second half.
		reader("CU8");
		addUser("CU_NO", "Smartcard (RSA Signature)");
		assertTrue(Gui.message("Error").contains("B0830042"));
		cleanUp();
		Gui.loginAdmin();
		reader("CU6");
		addUser("CU_OWN", "Smartcard (RSA Signature)");
		logoffAll();
		// An empty card and a card with another key are both refused with B0860021, and nobody
		// stays logged in.
		for (String port : new String[] { "CU8", "CU7" }) {
			reader(port);
			String error = login("CU_OWN", "Error");
			assertTrue(error, error.contains("B0860021") && error.contains("-Setup CryptoServer-"));
		}
		assertEquals("00000000", CSJApi.CSShowAuthState());
	}

	// ---------------------------------------------------------------- helpers

	/** The PIN pad of File → Settings... */
	private static void reader(String port) {
		IniSettings.SetEntry("PINPadType", "Utimaco cyberJack One", null);
		IniSettings.SetEntry("PINPadPort", port, null);
	}

	/** Authentication Token → Smartcard... → Generate on Card: an RSA 1024 or EC key on the card in the reader */
	private static void cardKey(String port, String keyInfo, boolean ec) throws Exception {
		reader(port);
		Gui.clickMenu("Authentication Token", "Smartcard...");
		Dialog d = Gui.dialog("Smartcard Token Management");
		Gui.onEdt(() -> {
			JTabbedPane t = Gui.all(d, JTabbedPane.class, x -> true).get(0);
			t.setSelectedIndex(4);
			Container p = (Container) t.getSelectedComponent();
			Gui.all(p, JTextField.class, x -> true).get(0).setText(keyInfo);
			if (ec)
				Gui.all(p, JRadioButton.class, x -> x.getText().startsWith("Elliptic")).get(0).doClick();
			JComboBox<?> size = Gui.all(p, JComboBox.class, x -> true).get(0);
			// Selecting 1 and then 0 makes the first size the one chosen, through a change of
			// selection.
			size.setSelectedIndex(1);
			size.setSelectedIndex(0);
			return null;
		});
		Gui.press(d, "Generate");
		assertTrue(Gui.message("Administration").contains("successfully generated"));
		Gui.onEdt(() -> {
			d.dispose();
			return null;
		});
	}

	private static Dialog openUsers() throws Exception {
		Gui.clickMenu("Manage", "User...");
		return Gui.dialog("User Management");
	}

	/** Manage → User... → Add User... as a Cryptographic User with the card in the reader; leaves the dialogs on error */
	private static void addUser(String name, String mech) throws Exception {
		Dialog users = openUsers();
		Gui.press(users, "Add User...");
		Dialog add = Gui.dialog("Add User");
		Gui.onEdt(() -> {
			// The name field is a plain text field without a tooltip, and password fields are
			// excluded.
			Gui.all(add, JTextField.class, f -> !(f instanceof JPasswordField) && f.getToolTipText() == null).get(0).setText(name);
			// The user type combo is the one with ten items.
			Gui.all(add, JComboBox.class, c -> c.getItemCount() == 10).get(0).setSelectedItem("Cryptographic User");
			Gui.radio(add, mech).setSelected(true);
			return null;
		});
		Gui.press(add, "OK");
		chooseSmartcard("Choose User Token to Add a New User");
		// Waits until either the Add User dialog closes (added, and the list dialog is then
		// disposed too) or an Error box shows (refused, and both dialogs stay open).
		if (Gui.waitFor(() -> !add.isShowing() ? "added" : errorShown() ? "refused" : null).equals("added"))
			Gui.onEdt(() -> {
				users.dispose();
				return null;
			});
	}

	private static boolean errorShown() {
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle().contains("Error"))
				return true;
		return false;
	}

	private static void chooseSmartcard(String title) throws Exception {
		Dialog d = Gui.dialog(title);
		Gui.onEdt(() -> {
			Gui.radio(d, "Smartcard Token").setSelected(true);
			return null;
		});
		Gui.press(d, "OK");
	}

	private static void logoffAll() throws Exception {
		CSJApi.CSSMLogoff();
		Gui.refresh("00000000");
	}

	/** Manage → Login/Logoff... → Login... with the smartcard; waits for the login, or gives the message box (title part) */
	private static String login(String user, String message) throws Exception {
		Gui.clickMenu("Manage", "Login/Logoff...");
		Dialog d = Gui.dialog("Login/Logoff User");
		JTable t = Gui.waitFor(() -> Gui.all(d, JTable.class, x -> true).get(0));
		select(t, user, 1);
		Gui.press(d, "Login...");
		chooseSmartcard("Choose User Token for Login");
		// With a title part, the box's text is returned. Without one, the test waits until the
		// user appears in the auth state.
		String text = message == null ? null : Gui.message(message);
		if (message == null)
			Gui.waitFor(() -> CSJApi.CSShowAuthState().contains(user + ";;"));
		Gui.onEdt(() -> {
			d.dispose();
			return null;
		});
		return text;
	}

	private static void select(JTable t, String name, int column) throws Exception {
		Gui.waitFor(() -> {
			// The names are in column 1 of the login list and column 0 of the user list. The
			// column check keeps polling until the table has that column.
			for (int r = 0; t.getColumnCount() > column && r < t.getRowCount(); r++)
				if (name.equals(t.getValueAt(r, column))) {
					t.setRowSelectionInterval(r, r);
					return true;
				}
			return false;
		});
	}
}
