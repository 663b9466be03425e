package cat;

import static org.junit.Assert.assertTrue;

import java.awt.Dialog;

import org.junit.Test;

/**
 * Start with no device configured: the Devices dialog opens
 */
public class StartWithoutDeviceTest {

	@Test
	public void devicesDialogOpens() throws Exception {
		// An empty address means no device is configured. The dialog must be modal.
		Gui.launch("");
		Dialog d = Gui.dialog("CryptoServer Devices");
		assertTrue(d.isModal());
		Gui.press(d, "Cancel");
	}
}
