/*
 * Unit tests of how Tools turns device status replies into status bar text, and of CSJApiLoader,
 * which resolves the native library through the architecture map. The Tools tests call the parsers
 * directly with hand-written reply strings, with no window or device involved.
 */
package cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

/**
 * The status parsing the status bar rests on (temperature, battery, login state; mode and alarm: ManageDeviceTest), and the loader finding the library through native_arch.map
 */
public class StatusParsingTest {

	Tools tools = new Tools();

	@Test
	public void temperatureInCelsiusAndFahrenheit() {
		// With unit 0 the Celsius value is kept as written. With unit 1 it is converted: 38.5 × 9
		// / 5 + 32 = 101.3 °F. A value of "---" is passed through unchanged with the unit added.
		String state = "mode = Operational Mode\ntemp      = 38,5 [C]\nalarm = OFF\n";
		assertEquals("38,5 \u00B0C", tools.GetCSTemperature(state, 0));
		assertEquals("101.3 \u00B0F", tools.GetCSTemperature(state, 1));
		assertEquals("--- \u00B0F", tools.GetCSTemperature(state.replace("38,5", "---"), 1));
	}

	@Test
	public void batteryStateAndProblem() {
		// The state shown is the first (carrier) line. Replacing its "ok" with "low" must set the
		// problem flag, and an error reply gives "unknown".
		String ok = "Carrier Battery: ok (3.08V)\nExternal Battery: ok (3.62V)\n";
		assertEquals("Battery: ok (3.08V)", tools.GetBatteryState(ok));
		assertFalse(tools.GetBatteryProblem(ok));
		assertTrue(tools.GetBatteryProblem(ok.replaceFirst("ok", "low")));
		assertEquals("Battery: unknown", tools.GetBatteryState("Error: B9010002 - no connection"));
	}

	@Test
	public void loginStateOrDashes() {
		// The first line of the auth reply is shown as the login state, and an error reply gives
		// eight dashes.
		assertEquals("Login State: 22000000", tools.GetAuthState("22000000\nADMIN;;"));
		assertEquals("Login State: --------", tools.GetAuthState("Error: B90C0008 - invalid session"));
	}

	@Test
	public void loaderFindsTheLibraryOnlyThroughTheMap() throws Exception {
		// Loading under the real os.arch must work. Under "sparc" the map has no entry, so an
		// IOException is expected, and the finally block restores os.arch for the later tests.
		new CSJApiLoader().loadLibrary("cat");
		String arch = System.getProperty("os.arch");
		System.setProperty("os.arch", "sparc");
		try {
			new CSJApiLoader().loadLibrary("cat");
			fail("loaded without a mapping");
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("Native Library Mapping Property not found"));
		} finally {
			System.setProperty("os.arch", arch);
		}
	}
}
