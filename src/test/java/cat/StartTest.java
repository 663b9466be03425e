package cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Start and the main window (JOBS.md 1-7), against the stand-in device 3001@127.0.0.1
 */
public class StartTest {

	@BeforeClass
	public static void start() throws Exception {
		Gui.start("3001@127.0.0.1");
	}

	@Test
	public void startFillsStatusBar() throws Exception {
		Gui.waitFor(() -> CAT.jTxtStatCSAlarm.getText().contains("OFF"));
		assertEquals("Mode: Operational", Gui.onEdt(() -> CAT.jTxtStatCSMode.getText()).trim());
		assertTrue(Gui.onEdt(() -> CAT.jTxtAuthState.getText()).contains("00000000"));
		assertTrue(Gui.onEdt(() -> CAT.jTxtStatCSTemp.getText()).contains("°C"));
		assertTrue(Gui.onEdt(() -> CAT.jTxtStatCSBatt.getText()).contains("ok"));
	}

	@Test
	public void deviceComboSwitchesDevice() throws Exception {
		Gui.use("3002@127.0.0.1");
		Gui.use("3001@127.0.0.1");
		assertEquals("3001@127.0.0.1", IniSettings.GetEntry("CSCurrentDevice"));
	}

	@Test
	public void adminLogsInWithStandInKey() throws Exception {
		Gui.use("3003@127.0.0.1");
		Gui.loginAdmin();
		assertTrue(Gui.onEdt(() -> CAT.jTxtAuthState.getText()).contains("22000000"));
		CSJApi.CSSMLogoff();
		Gui.refresh("00000000");
		Gui.use("3001@127.0.0.1");
	}
}
