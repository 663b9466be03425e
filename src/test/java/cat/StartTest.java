package cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Start and the main window, against the stand-in device 3001@127.0.0.1
 */
public class StartTest {

	@BeforeClass
	public static void start() throws Exception {
		Gui.start("3001@127.0.0.1");
	}

	@Test
	public void startFillsStatusBar() throws Exception {
		// The test waits until the alarm field shows OFF before it reads the other status bar
		// fields.
		Gui.waitFor(() -> CAT.jTxtStatCSAlarm.getText().contains("OFF"));
		assertEquals("Mode: Operational", Gui.onEdt(() -> CAT.jTxtStatCSMode.getText()).trim());
		assertTrue(Gui.onEdt(() -> CAT.jTxtAuthState.getText()).contains("00000000"));
		assertTrue(Gui.onEdt(() -> CAT.jTxtStatCSTemp.getText()).contains("°C"));
		assertTrue(Gui.onEdt(() -> CAT.jTxtStatCSBatt.getText()).contains("ok"));
	}

	@Test
	public void deviceComboSwitchesDevice() throws Exception {
		// Gui.use switches the device. The test checks that the choice is written to
		// CSCurrentDevice, then switches back so the later tests find the start device.
		Gui.use("3002@127.0.0.1");
		assertEquals("3002@127.0.0.1", IniSettings.GetEntry("CSCurrentDevice"));
		Gui.use("3001@127.0.0.1");
		assertEquals("3001@127.0.0.1", Global.strCurrentCSAddr);
	}

	@Test
	public void devicesDialogAddsTestsDeletesAndConnects() throws Exception {
		Gui.clearConsole();
		Gui.clickMenu("File", "Devices...");
		Dialog d = Gui.dialog("CryptoServer Devices");
		JTextField newDev = Gui.all(d, JTextField.class, x -> true).get(0);
		JTable table = Gui.all(d, JTable.class, x -> true).get(0);
		// With the entry field empty, Add gives the "There is no entry" message. 3001 is already
		// listed, so adding it again gives "already exists".
		Gui.press(d, "Add to List");
		assertTrue(Gui.message("CryptoServer Administration").contains("There is no entry"));
		typeAndAdd(newDev, d, "3001@127.0.0.1");
		assertTrue(Gui.message("CryptoServer Administration").contains("already exists"));
		typeAndAdd(newDev, d, "3005@127.0.0.1");
		typeAndAdd(newDev, d, "3004@127.0.0.1");
		// After Delete and Yes, two rows are left and the stored list below ends up without 3004,
		// so row 1 is 3005, which is then tested and confirmed with OK.
		Gui.press(d, "Delete");
		Gui.press(Gui.dialog("CryptoServer Administration"), "Yes");
		Gui.waitFor(() -> table.getRowCount() == 2);
		Gui.onEdt(() -> {
			table.getSelectionModel().setSelectionInterval(1, 1);
			return null;
		});
		Gui.press(d, "Test");
		assertTrue(Gui.message("CryptoServer Administration").contains("(3005@127.0.0.1) connected"));
		Gui.press(d, "OK");
		Gui.waitConsole("=== CryptoServer GetState");
		assertTrue(Gui.waitConsole("alarm     = OFF").contains("Connection to CryptoServer 3005@127.0.0.1 succeeded"));
		// Each stored entry is followed by ";;", the last one included.
		assertEquals("3001@127.0.0.1;;3005@127.0.0.1;;", IniSettings.GetEntry("CSDeviceList"));
		Gui.use("3001@127.0.0.1");
	}

	/**
	 * Sets the text on the event thread before pressing, so the dialog reads the new entry.
	 */
	private static void typeAndAdd(JTextField field, Dialog d, String text) throws Exception {
		Gui.onEdt(() -> {
			field.setText(text);
			return null;
		});
		Gui.press(d, "Add to List");
	}

	@Test
	public void devicesCancelAfterTestGoesBackToPreviousDevice() throws Exception {
		// Two devices are seeded, so row 1 is 3002, and the finally block puts the list back for
		// the other tests.
		new IniSettings().SetCSDeviceList("3001@127.0.0.1;;3002@127.0.0.1;;");
		try {
			Gui.clickMenu("File", "Devices...");
			Dialog d = Gui.dialog("CryptoServer Devices");
			JTable table = Gui.all(d, JTable.class, x -> true).get(0);
			Gui.onEdt(() -> {
				table.getSelectionModel().setSelectionInterval(1, 1);
				return null;
			});
			Gui.press(d, "Test");
			assertTrue(Gui.message("CryptoServer Administration").contains("(3002@127.0.0.1) connected"));
			// Cancel after a successful Test must return to the previous device. The open flag,
			// the address, a non-error GetState, the stored device and the combo box must all
			// point to 3001 again.
			Gui.press(d, "Cancel");
			Gui.waitFor(() -> !d.isShowing());
			assertTrue(Global.cs_opened);
			assertEquals("3001@127.0.0.1", Global.strCurrentCSAddr);
			assertFalse(CSJApi.CSGetState().startsWith("Error"));
			assertEquals("3001@127.0.0.1", IniSettings.GetEntry("CSCurrentDevice"));
			assertEquals("Device: 3001@127.0.0.1", Gui.onEdt(() -> Gui.cat.jCbStatCSAddr.getSelectedItem().toString()));
		} finally {
			new IniSettings().SetCSDeviceList("3001@127.0.0.1");
		}
	}

	@Test
	public void settingsAreWrittenAndReadBack() throws Exception {
		// Each combo box with three items is set to index 1 and every other one to index 3. The
		// timeout field is found by its current value 5000, and the expected entries below follow
		// from these indices.
		Gui.clickMenu("File", "Settings...");
		Dialog d = Gui.dialog("Settings");
		Gui.onEdt(() -> {
			for (JComboBox<?> c : Gui.all(d, JComboBox.class, x -> true))
				c.setSelectedIndex(c.getItemCount() == 3 ? 1 : 3);
			Gui.radio(d, "COM Port").setSelected(true);
			Gui.all(d, JTextField.class, f -> f.getText().equals("5000")).get(0).setText("7000");
			return null;
		});
		Gui.press(d, "OK");
		Gui.waitFor(() -> !d.isShowing());
		assertEquals("REINER SCT cyberJack", IniSettings.GetEntry("PINPadType"));
		assertEquals("/dev/ttyS3", IniSettings.GetEntry("PINPadPort"));
		assertEquals("7000", IniSettings.GetEntry("ConnectionTimeout(msec)"));

		// Reopening the dialog and pressing OK without changes must restore the COM Port choice
		// and keep the saved entries.
		Gui.clickMenu("File", "Settings...");
		Dialog again = Gui.dialog("Settings");
		assertTrue(Gui.onEdt(() -> Gui.radio(again, "COM Port").isSelected()));
		Gui.press(again, "OK");
		Gui.waitFor(() -> !again.isShowing());
		assertEquals("/dev/ttyS3", IniSettings.GetEntry("PINPadPort"));
		assertEquals("REINER SCT cyberJack", IniSettings.GetEntry("PINPadType"));
	}

	/** Each status refresh reads the current device in the background while a dialog may save a setting */
	@Test
	public void settingsSavedDuringStatusRefreshKeepTheCurrentDevice() throws Exception {
		// A background thread reads the current device 2000 times while this thread keeps saving
		// the COM port.
		IniSettings ini = new IniSettings();
		String device = ini.GetCSCurrentDevice();
		Thread status = new Thread(() -> {
			for (int i = 0; i < 2000; i++)
				ini.GetCSCurrentDevice();
		});
		status.start();
		// i % 2 alternates the value between USB0 and USB1 until the reader finishes.
		// CSCurrentDevice must then still hold the value read at the start.
		for (int i = 0; status.isAlive(); i++)
			ini.SetCOMPort("USB" + i % 2);
		assertEquals(device, IniSettings.GetEntry("CSCurrentDevice"));
	}

	@Test
	public void consoleIsSavedOverALongerFileAndCleared() throws Exception {
		// The file is filled with 100000 characters, more than the console holds. After saving,
		// its length must drop below that and its content must equal the console, which shows the
		// old file was overwritten rather than partly rewritten.
		File log = Gui.tempFile("console.log");
		Files.writeString(log.toPath(), "x".repeat(100000));
		Gui.clickMenu("File", "Save console output");
		Gui.chooseFile("CryptoServer Console Output", log);
		Gui.press(Gui.dialog("CryptoServer Administration"), "Yes");
		Gui.waitFor(() -> log.length() < 100000);
		assertEquals(Gui.console(), Files.readString(log.toPath()));

		// Clear asks for confirmation, and only Yes empties the text area.
		Gui.clickMenu("File", "Clear console output");
		Gui.press(Gui.dialog("CryptoServer Administration"), "Yes");
		Gui.waitFor(() -> CAT.jTextArea.getText().isEmpty());
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		Gui.clickMenu("Help", "About");
		Dialog d = Gui.dialog("About CryptoServer Administration Tool");
		assertTrue(Gui.text(d).contains(Version.versionString));
		Gui.onEdt(() -> {
			// The About dialog is closed on the event thread so that no window is left open for
			// the next test.
			d.dispose();
			return null;
		});
	}
}
