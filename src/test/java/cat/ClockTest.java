/*
 * Covers the Date/Time dialog, the DateTimeThread readings and the NTP Settings dialog, each test
 * on its own device address so that changed clocks and NTP settings stay apart. The main window is
 * started once for the class and shared. Each test switches to its device with Gui.use and logs in
 * as needed. In finally it logs off and waits for the status bar to show the logged-out state, so
 * the next test starts clean. The time readings are checked through DateTimeThread's static
 * getters, which the Swing fields mirror.
 */
package cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Date/Time and NTP settings, against stand-in devices 3405-3408
 */
public class ClockTest {

	/**
	 * Resolved from the basedir property, or the parent folder without it: the same key file
	 * Gui.loginAdmin uses, so NTPOP can log in with ADMIN's key.
	 */
	static final String KEY = new File(System.getProperty("basedir", ".."), "stubs/ADMIN.key").getPath();

	@BeforeClass
	public static void start() throws Exception {
		// Gui.start launches only on its first call, so every test class can call it.
		Gui.start("3001@127.0.0.1");
	}

	/**
	 * Gives the locale's long date form, the form getCSDate is compared in, so "20200102" becomes
	 * for example "January 2, 2020" in a US locale.
	 */
	private static String longDate(String yyyyMMdd) throws Exception {
		return DateFormat.getDateInstance(DateFormat.LONG).format(new SimpleDateFormat("yyyyMMdd").parse(yyyyMMdd));
	}

	private static void set(JTextField f, String text) throws Exception {
		// Runs on the event thread; the Callable returns null because onEdt needs a value.
		Gui.onEdt(() -> {
			f.setText(text);
			return null;
		});
	}

	@Test
	public void dateTimeRunsAndSetsFromHostAndByHand() throws Exception {
		Gui.use("3405@127.0.0.1");
		Gui.loginAdmin();
		Gui.clickMenu("Manage", "Date/Time...");
		Dialog d = Gui.dialog("CryptoServer Date/Time");
		try {
			// Waits for the first real device reading and keeps it; before that the getter gives
			// "not available".
			String cs = Gui.waitFor(() -> DateTimeThread.getCSTime().equals("not available") ? null : DateTimeThread.getCSTime());
			String sys = DateTimeThread.getSysTime();
			// Both readings must move on from the first ones, so the thread keeps updating and
			// does not read just once.
			Gui.waitFor(() -> !DateTimeThread.getCSTime().equals(cs) && !DateTimeThread.getSysTime().equals(sys));

			// Taken in component order: the first field gets the date as yyyyMMdd, the second the
			// time as HHmmss.
			List<JTextField> fields = Gui.all(d, JTextField.class, JTextField::isEditable);
			Gui.press(d, "Apply time manually");
			set(fields.get(0), "20200102");
			set(fields.get(1), "030405");
			// Cleared so that waitConsole can only match the message of this Apply.
			Gui.clearConsole();
			Gui.press(d, "Apply");
			Gui.waitConsole("Set Time successful");
			// Only the date is compared, because the device clock keeps running after the set.
			Gui.waitFor(() -> DateTimeThread.getCSDate().equals(longDate("20200102")));

			set(fields.get(0), "202001");
			Gui.press(d, "Apply");
			assertTrue(Gui.message("CryptoServer Administration Information").contains("Invalid length"));
			assertEquals(longDate("20200102"), DateTimeThread.getCSDate());

			Gui.press(d, "Apply host time");
			Gui.clearConsole();
			Gui.press(d, "Apply");
			Gui.waitConsole("Set Time successful");
			Gui.waitFor(() -> DateTimeThread.getCSDate().equals(DateTimeThread.getSysDate()));
		} finally {
			Gui.press(d, "Cancel");
			CSJApi.CSSMLogoff();
			Gui.refresh("00000000");
		}
	}

	@Test
	public void dateTimeThreadReadsCSGetTime() throws Exception {
		Gui.use("3406@127.0.0.1");
		Gui.loginAdmin();
		// An empty reply means success; the time is set directly, without the dialog.
		assertEquals("", CSJApi.CSSetTime("20200102030405"));
		CSJApi.CSSMLogoff();
		Gui.refresh("00000000");
		// One field is passed for all four outputs, because the test reads the static getters, not
		// the fields.
		JTextField f = new JTextField();
		Global.b_ClockActive = true;
		try {
			new DateTimeThread(f, f, f, f);
			Gui.waitFor(() -> DateTimeThread.getCSDate().equals(longDate("20200102")));
			// Both times are parsed on the same base day, so their difference is the time elapsed
			// since the set: a reading of 3:04:07 gives 2000 ms, within the allowed 0 to 10
			// seconds.
			Date t = DateFormat.getTimeInstance(DateFormat.MEDIUM).parse(DateTimeThread.getCSTime());
			long ms = t.getTime() - new SimpleDateFormat("HHmmss").parse("030405").getTime();
			assertTrue(DateTimeThread.getCSTime(), ms >= 0 && ms < 10000);

			CSJApi.CSClose(); // no connection: "not available"
			Gui.waitFor(() -> DateTimeThread.getCSDate().equals("not available")
					&& DateTimeThread.getCSTime().equals("not available"));
		} finally {
			// Reset even on failure, so the flag does not stay set for later tests.
			Global.b_ClockActive = false;
			// Reopens the connection that CSClose closed, for the tests that follow.
			CSJApi.CSOpen("3406@127.0.0.1");
		}
	}

	/** Adds NTPOP (NTP manager, ADMIN's key) as User Management does, and logs it in beside ADMIN */
	private static void loginNtpManager() throws Exception {
		assertEquals("", CSJApi.CSAddUser(5, "NTPOP", KEY, "00200000", 0, "", 0));
		assertEquals("", CSJApi.CSSMUserLoginEx("NTPOP", KEY, "", 0, 0));
		// With both users logged in, the status bar must show their combined state.
		Gui.refresh("22200000");
	}


	/** Opens Manage → NTP Settings... and waits until it shows the device's settings (per day field) */
	private static Dialog openNtp(String perDay) throws Exception {
		Gui.clickMenu("Manage", "NTP Settings...");
		Dialog d = Gui.dialog("Network Time Protocol");
		// The first text field is the per-day value; waiting for it means the dialog has loaded
		// the device settings, which show "---" while NTP is off.
		Gui.waitFor(() -> Gui.all(d, JTextField.class, x -> true).get(0).getText().equals(perDay));
		return d;
	}

	@Test
	public void ntpEnableWithLimitsReopenDisable() throws Exception {
		Gui.use("3407@127.0.0.1");
		Gui.loginAdmin();
		try {
			loginNtpManager();
			JMenuItem item = Gui.menu("Manage", "NTP Settings...");
			// The menu item is polled, not read once, because it becomes enabled only after the
			// status refresh.
			Gui.waitFor(item::isEnabled);

			Dialog d = openNtp("---");
			assertTrue(Gui.onEdt(() -> Gui.radio(d, "Disabled").isSelected()));
			Gui.press(d, "Enabled");
			List<JTextField> f = Gui.all(d, JTextField.class, x -> true);
			// Ticking Enabled fills the default limits 30000 and 3000 into the two fields.
			Gui.waitFor(() -> f.get(0).getText().equals("30000") && f.get(1).getText().equals("3000"));
			set(f.get(0), "40000");
			set(f.get(1), "4000");
			Gui.press(d, "Apply");
			// The device config lists the second field's value, then an empty part, then the first
			// field's value.
			Gui.waitFor(() -> CSJApi.CSNTPGetConfig().equals("4000;;40000"));
			Gui.press(d, "Cancel");

			// Reopening must show the applied values, so they are read back from the device, not
			// kept in the dialog.
			Dialog again = openNtp("40000");
			assertEquals("4000", Gui.onEdt(() -> Gui.all(again, JTextField.class, x -> true).get(1).getText()));
			assertTrue(Gui.onEdt(() -> Gui.radio(again, "Enabled").isSelected()));
			Gui.press(again, "Disabled");
			Gui.press(again, "Apply");
			// Once NTP is disabled, the config query answers with the error code that
			// ntpParsesConfig feeds as "NTP not active".
			Gui.waitFor(() -> CSJApi.CSNTPGetConfig().contains("B09A0006"));
			Gui.press(again, "Cancel");
		} finally {
			CSJApi.CSSMLogoff();
			Gui.refresh("00000000");
		}
	}

	@Test
	public void ntpParsesConfig() throws Exception {
		Gui.use("3408@127.0.0.1");
		// Built directly, without the menu; it is disposed at the end because no button closes it.
		NTP n = Gui.onEdt(() -> new NTP(Global.admin));
		List<JTextField> f = Gui.all(n, JTextField.class, x -> true);
		JRadioButton enabled = Gui.radio(n, "Enabled");
		Gui.waitFor(() -> f.get(0).getText().equals("---") && !enabled.isSelected());
		// Both setNTPConfig calls run in one event-thread call, so no other event can change the
		// fields between them.
		String shown = Gui.onEdt(() -> {
			// The last part goes to the first field and the first part to the second field; the
			// Enabled radio gets selected and the first field enabled.
			n.setNTPConfig("250;;4294967295");
			String s = f.get(0).getText() + " " + f.get(1).getText() + " " + enabled.isSelected() + f.get(0).isEnabled();
			// an error just after Enabled was ticked: the default limits
			n.setNTPConfig("Error: B09A0006 - NTP not active");
			return s + " " + f.get(0).getText() + " " + f.get(1).getText();
		});
		// Traced: "4294967295 250 " + "true" + "true", then the defaults "30000 3000" from the
		// error that follows.
		assertEquals("4294967295 250 truetrue 30000 3000", shown);
		// invokeLater, because the connection error opens a modal message that would block an
		// onEdt call.
		SwingUtilities.invokeLater(() -> {
			Gui.radio(n, "Disabled").setSelected(true);
			n.setNTPConfig("Error: B9010002 - no connection");
		});
		// The error message names the device's error code.
		assertTrue(Gui.message("CryptoServer Administration Error").contains("B9010002"));
		Gui.onEdt(() -> {
			n.dispose();
			return null;
		});
	}
}
