package cat;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Start with an address where no device answers: the failure is reported and the Devices dialog opens
 */
public class StartUnreachableTest {

	@Test
	public void failureIsReportedAndDevicesDialogOpens() throws Exception {
		// No device answers at PCI:0, so the start fails and the Devices dialog opens.
		Gui.launch("PCI:0");
		Gui.waitConsole("Connection to CryptoServer PCI:0 failed");
		Gui.press(Gui.dialog("CryptoServer Devices"), "Cancel");
		assertFalse(Global.cs_opened);
	}
}
