/*
 * Exercises the Manage commands (reboot, clear, reset alarm, clear to factory settings) against
 * separate devices on ports 3111 to 3122, one per test, so that each command's effect stays on its
 * own device. Tests switch device with Gui.use, log in where the command needs rights, then follow
 * the confirmation and result message boxes. settle waits for the background command thread to end
 * and logs off before the next test. The last test calls the parsing methods of Tools directly on
 * status text, with no device.
 */
package cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Manage: Reboot, Clear..., Reset Alarm..., Clear to Factory Settings... and the mode and alarm
 * parsing of the status bar, against the stand-in devices 3111-3122
 */
public class ManageDeviceTest {

	@BeforeClass
	public static void start() throws Exception {
		Gui.start("3001@127.0.0.1");
	}

	/** Lets the last command end and logs off whoever a test logged in */
	@After
	public void settle() throws Exception {
		// Logging off while a command thread still runs could interleave with it, so the wait
		// comes first.
		Gui.waitFor(() -> !CSThread.thread_runs);
		CSJApi.CSSMLogoff();
	}

	/** Connects to a new device that starts in alarm, as the stand-in does with -Dcs.alarm=on */
	private static void useInAlarm(String addr) throws Exception {
		// The property is read only while connecting; clearing it in finally, even when use
		// throws, keeps later devices from starting in alarm.
		System.setProperty("cs.alarm", "on");
		try {
			Gui.use(addr);
		} finally {
			System.clearProperty("cs.alarm");
		}
		Gui.waitFor(() -> CAT.jTxtStatCSAlarm.getText().equals("Alarm: ON"));
	}

	/** Starts what the menu items Reset Alarm.../Clear... start, once no other CSThread runs */
	private static void csThread(String fct) throws Exception {
		// Waits for any previous command thread to end before starting a new one.
		Gui.waitFor(() -> !CSThread.thread_runs);
		new CSThread(Gui.cat, Gui.cat, fct).start();
	}

	private static boolean enabled(AbstractButton b) throws Exception {
		return Gui.onEdt(() -> b.isEnabled());
	}

	private static String mode() throws Exception {
		return Gui.onEdt(() -> CAT.jTxtStatCSMode.getText().trim());
	}

	@Test
	public void rebootEndsLoginsAndReconnects() throws Exception {
		Gui.use("3111@127.0.0.1");
		Gui.loginAdmin();
		String bootLog = CSJApi.CSGetBootLog();
		// Captures the current second so the reboot can be made to happen in a later second than
		// the boot log read above.
		String started = new SimpleDateFormat("dd.MM.yy HH:mm:ss").format(new Date());
		Gui.waitFor(() -> !new SimpleDateFormat("dd.MM.yy HH:mm:ss").format(new Date()).equals(started));
		Gui.clickMenu("Manage", "Reboot CryptoServer");
		assertTrue(Gui.message("CryptoServer Administration").contains("reboot"));
		// block_button is set once the reboot runs; the two presses that follow must open nothing,
		// which the dialog check after the reboot confirms.
		Gui.waitFor(() -> Gui.cat.block_button);
		Gui.press(Gui.cat, "Manage Firmware");	// blocked while the reboot runs
		Gui.press(Gui.cat, "Manage MBK");
		Gui.waitConsole("Reboot successful");
		assertFalse(Gui.onEdt(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof Dialog && w.isShowing())));
		Gui.waitFor(() -> CAT.jTxtAuthState.getText().contains("00000000"));
		assertEquals("Mode: Operational", mode());
		// The reboot appended to the boot log, so it differs from the copy read before.
		assertNotEquals(bootLog, CSJApi.CSGetBootLog());
		assertTrue(CSJApi.CSGetBootLog().contains("CryptoServer CS563111 started"));
	}

	@Test
	public void rebootErrorIsShown() throws Exception {
		Gui.use("3114@127.0.0.1");
		// Closing the API connection makes the reboot fail, while the menu item stays clickable.
		CSJApi.CSClose();	// the connection is lost, the window still offers Reboot
		Gui.clearConsole();
		Gui.clickMenu("Manage", "Reboot CryptoServer");
		// The first box is the confirmation; only the error after it is checked.
		Gui.message("CryptoServer Administration");
		assertTrue(Gui.message("Error").contains("B9010002"));
		// A failed reboot must release the toolbar block again.
		Gui.waitFor(() -> !Gui.cat.block_button);
		assertFalse(Gui.console().contains("Reboot successful"));
	}

	@Test
	public void clearLeavesBootloaderMode() throws Exception {
		Gui.use("3112@127.0.0.1");
		Gui.loginAdmin();
		Gui.clickMenu("Manage", "Clear...");
		assertTrue(Gui.message("CryptoServer Administration").contains("delete CryptoServer Firmware and Data"));
		assertTrue(Gui.message("Information").contains("All data and firmware successfully deleted"));
		// After the clear the device is in bootloader mode: firmware and login buttons are
		// disabled while Reboot stays enabled.
		Gui.waitFor(() -> CAT.jTxtStatCSMode.getText().contains("Bootloader"));
		assertFalse(enabled(Gui.button(Gui.cat, "Show Firmware")));
		assertFalse(enabled(Gui.button(Gui.cat, "Login/Logoff")));
		assertTrue(enabled(Gui.menu("Manage", "Reboot CryptoServer")));
		Gui.clearConsole();
		Gui.clickMenu("Show", "Firmware");
		assertTrue(Gui.waitConsole("Error").contains("no firmware modules loaded"));
	}

	@Test
	public void clearWithoutLoginIsRefused() throws Exception {
		Gui.use("3113@127.0.0.1");
		Gui.loginAdmin();
		// Refreshing with the expected state 00000000 after the refused clear confirms the device
		// stayed operational.
		CSJApi.CSSMLogoff();	// the device's session ends, the window still offers Clear...
		Gui.clickMenu("Manage", "Clear...");
		Gui.message("CryptoServer Administration");
		assertTrue(Gui.message("Error").contains("B0800005 - permission denied"));
		Gui.refresh("00000000");
		assertEquals("Mode: Operational", mode());
	}

	@Test
	public void resetAlarmWithAndWithoutAlarm() throws Exception {
		useInAlarm("3121@127.0.0.1");
		// Without a login the device refuses the alarm reset.
		csThread("BLResetAlarm");
		assertTrue(Gui.message("Error").contains("permission denied"));
		Gui.loginAdmin();
		AbstractButton reset = Gui.menu("Manage", "Reset Alarm...");
		assertTrue(enabled(reset));
		Gui.click(reset);
		assertTrue(Gui.message("Information").contains("Successful reset of CryptoServer alarm"));
		Gui.waitFor(() -> CAT.jTxtStatCSAlarm.getText().equals("Alarm: OFF"));
		// Once the alarm is off the menu item is disabled, which is why the second reset below is
		// started through csThread.
		Gui.waitFor(() -> !reset.isEnabled());
		csThread("BLResetAlarm");
		assertTrue(Gui.message("Information").contains("CryptoServer not in alarm state"));
	}

	@Test
	public void clearToFactorySettingsOnlyInAlarm() throws Exception {
		useInAlarm("3122@127.0.0.1");
		// The alarm field turns red while the alarm is on.
		assertEquals(Color.red, Gui.onEdt(() -> CAT.jTxtStatCSAlarm.getBackground()));
		Gui.clickMenu("Manage", "Clear to Factory Settings...");
		Gui.message("CryptoServer Administration");
		assertTrue(Gui.message("Error").contains("permission denied"));
		Gui.loginAdmin();
		Gui.clickMenu("Manage", "Clear to Factory Settings...");
		assertTrue(Gui.message("CryptoServer Administration").contains("restore the factory defaults"));
		assertTrue(Gui.message("Information").contains("cleared to factory setting"));
		Gui.waitFor(() -> CAT.jTxtStatCSAlarm.getText().equals("Alarm: OFF"));
		Gui.waitFor(() -> CAT.jTxtAuthState.getText().contains("00000000"));
		assertEquals("Mode: Operational", mode());
		// Once out of alarm, a further factory clear is not performed; the device only asks for an
		// external erase.
		Gui.clickMenu("Manage", "Clear to Factory Settings...");
		assertTrue(Gui.message("Information").contains("An external erase has to be executed"));
	}

	@Test
	public void stateParsingTellsModeAndAlarm() throws Exception {
		Tools tools = new Tools();
		// The inputs follow the "key = value" lines of the status output, padded as the device
		// prints them.
		String operational = "mode      = Operational Mode\nalarm     = OFF\n";
		String bootloader = "mode      = Bootloader Mode\nalarm     = OFF\n";
		String maintenance = "mode      = Maintenance Mode\nalarm     = ON\n";
		assertFalse(tools.GetBootloaderMode(operational) || tools.GetMaintenanceMode(operational));
		assertTrue(tools.GetBootloaderMode(bootloader) && !tools.GetMaintenanceMode(bootloader));
		assertTrue(tools.GetMaintenanceMode(maintenance) && !tools.GetBootloaderMode(maintenance));
		assertEquals("Mode: Bootloader", tools.GetCSMode(bootloader));
		assertEquals("Alarm: ON", tools.GetAlarmStateText(maintenance));
		// GetAlarmState also sets Global.b_alarm, so each check reads the flag right after its own
		// call; the second call must reset it to false.
		assertTrue(tools.GetAlarmState(maintenance) && Global.b_alarm);
		assertFalse(tools.GetAlarmState(operational) || Global.b_alarm);
	}
}
