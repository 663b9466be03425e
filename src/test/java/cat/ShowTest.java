/*
 * Checks the Show commands against device 3101, and 3102 for contrast, by reading the console text
 * each one writes, plus the Diagnostics dialog and its save. show clears the console and polls
 * until the expected text appears; diagnostics waits until its text area stops changing. All tests
 * share the connection made at class start; infoDescribesEachDevice switches device and restores
 * DEV in finally so the others keep reading 3101.
 */
package cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Show: Status, Battery State, Info, Firmware, Files, Boot Log and Diagnostics, against the stand-in
 * devices 3101 and 3102
 */
public class ShowTest {

	static final String DEV = "3101@127.0.0.1";

	@BeforeClass
	public static void start() throws Exception {
		Gui.start("3001@127.0.0.1");
		Gui.use(DEV);
	}

	/**
	 * Clicks the toolbar button or menu item and waits until the console shows the text; clicks again while the
	 * toolbar still ignores clicks (the status refresh after the last command) and no command has started
	 */
	private static String show(AbstractButton b, String text) throws Exception {
		Gui.clearConsole();
		return Gui.waitFor(() -> {
			// A click is repeated only while the console is still empty and the toolbar accepts
			// clicks, so an ignored click is retried but nothing is clicked once output appears.
			if (CAT.jTextArea.getText().isEmpty() && !Gui.cat.block_button)
				b.doClick();
			// Returning null keeps the poll going until the text shows up.
			return CAT.jTextArea.getText().contains(text) ? CAT.jTextArea.getText() : null;
		});
	}

	@Test
	public void status() throws Exception {
		// The toolbar button and the menu item must both produce the status.
		show(Gui.button(Gui.cat, "Show Status"), "alarm     = OFF");
		String c = show(Gui.menu("Show", "Status"), "alarm     = OFF");
		assertTrue(c.contains("mode      = Operational Mode"));
		assertTrue(c.contains("temp      = 30.5 [C]"));
	}

	@Test
	public void batteryState() throws Exception {
		show(Gui.menu("Show", "Battery State"), "Carrier Battery: ok (3.08V)");
	}

	@Test
	public void infoDescribesEachDevice() throws Exception {
		String c = show(Gui.menu("Show", "Driver/CryptoServer Info"), "Serial    = CS563101");
		assertTrue(c.contains("Device    = " + DEV));
		assertTrue(c.contains("CXI       = 2.1.14.0"));
		try {
			Gui.use("3102@127.0.0.1");
			c = show(Gui.menu("Show", "Driver/CryptoServer Info"), "Serial    = CS563102");
			assertFalse(c.contains("CS563101"));
		} finally {
			Gui.use(DEV);
		}
	}

	@Test
	public void firmware() throws Exception {
		String c = show(Gui.button(Gui.cat, "Show Firmware"), "CXI    2.1.14.0  INIT_OK");
		assertTrue(c.contains("SMOS   5.6.8.0   INIT_OK"));
	}

	@Test
	public void files() throws Exception {
		String c = show(Gui.button(Gui.cat, "Show Files"), "CXIKEY.db");
		assertTrue(c.contains("USR.db"));
	}

	@Test
	public void bootLog() throws Exception {
		String c = show(Gui.menu("Show", "Boot Log"), "CryptoServer CS563101 started, Operational Mode");
		assertTrue(c.contains("CMDS 3.6.0.0 INIT_OK"));
	}

	/** Opens Show > Diagnostics and waits until its text is complete; gives the dialog */
	private static Dialog diagnostics() throws Exception {
		Gui.clickMenu("Show", "Diagnostics");
		Dialog d = Gui.dialog("Save Diagnostics");
		JTextArea area = Gui.all(d, JTextArea.class, x -> true).get(0);
		Gui.waitFor(() -> area.getText().contains("--- CryptoServer Date/Time ---"));
		// A one-element array lets the lambda keep the previous text between polls; the wait ends
		// when two successive polls see the same text.
		String[] last = { "" };
		Gui.waitFor(() -> {
			boolean same = area.getText().equals(last[0]);
			last[0] = area.getText();
			return same;
		});
		return d;
	}

	@Test
	public void diagnosticsFilledFromDevice() throws Exception {
		Dialog d = diagnostics();
		try {
			String t = Gui.text(d);
			// The dialog text ends its lines with \r\n, which the section checks include.
			for (String s : new String[] { "CryptoServer: " + DEV, "mode      = Operational Mode",
					"CryptoServer CS563101 started", "Serial    = CS563101", "Carrier Battery: ok",
					"CXIKEY.db", "MBK    2.3.1.0   INIT_OK", "--- List Users ---\r\nADMIN",
					"--- CryptoServer Date/Time ---\r\nDate: ", "--- MBK Info ---" })
				assertTrue(s, t.contains(s));
		} finally {
			Gui.press(d, "Cancel");
		}
	}

	@Test
	public void diagnosticsSaveOverwritesWithoutOldTail() throws Exception {
		File f = Gui.tempFile("diag.txt");
		// The old content is 10,000 characters (10 × 1000), so any part left behind by the save
		// shows up as OLD TAIL.
		Files.writeString(f.toPath(), "OLD TAIL\r\n".repeat(1000));
		Dialog d = diagnostics();
		try {
			// The expected file is the text area with every line end made \r\n: removing \r and
			// then turning \n into \r\n maps "a\r\nb\n" to "a\r\nb\r\n".
			String expected = Gui.all(d, JTextArea.class, x -> true).get(0).getText().replaceAll("\r", "")
					.replaceAll("\n", "\r\n");
			Gui.press(d, "Save...");
			Dialog save = Gui.dialog("CryptoServer Diagnostic File");
			JFileChooser fc = Gui.all(save, JFileChooser.class, x -> true).get(0);
			Gui.onEdt(() -> {
				fc.setSelectedFile(f);
				fc.approveSelection();
				return null;
			});
			// An existing file needs an overwrite confirmation first.
			assertTrue(Gui.message("CryptoServer Administration").contains("overwrite the existing file"));
			// Waits until the write has replaced the start of the file before reading it.
			Gui.waitFor(() -> !Files.readString(f.toPath()).startsWith("OLD TAIL"));
			String saved = Files.readString(f.toPath());
			assertFalse("the old file's tail is left", saved.contains("OLD TAIL"));
			assertEquals(expected, saved);
		} finally {
			Gui.press(d, "Cancel");
		}
	}
}
