package cat;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: starts the program as CAT.main does, against the stand-in devices of stubs/, with its settings.ini
 * in a temporary home folder, and clicks through its windows as a user would.
 */
public class Gui {

	static final long TIMEOUT = 20000;
	static File home;
	static CAT cat;

	/** The main window, started once per test run with the stand-in device addr configured */
	static synchronized CAT start(String addr) throws Exception {
		// One window per JVM. A later call returns the existing window whatever addr it is given,
		// so each test picks its device with use.
		if (cat == null) {
			launch(addr);
			waitConsole("Connection to CryptoServer " + addr + " succeeded");
		}
		return cat;
	}

	/** Starts the program as CAT.main does, with a settings.ini naming the device addr in a temporary home */
	static void launch(String addr) throws Exception {
		home = Files.createTempDirectory("cat-home").toFile();
		// Must be set before CAT.main runs, so that the program reads the settings.ini written
		// below.
		System.setProperty("user.home", home.getPath());
		try (FileWriter w = new FileWriter(new File(home, "settings.ini"))) {
			w.write("CSDeviceList=" + addr + "\nCSCurrentDevice=" + addr + "\n");
		}
		SwingUtilities.invokeAndWait(() -> CAT.main(new String[0]));
		// The frame can show after main has returned, so the test polls for it.
		cat = (CAT) waitFor(() -> {
			for (Frame f : Frame.getFrames())
				if (f instanceof CAT && f.isShowing())
					return f;
			return null;
		});
	}

	/** Chooses the file in the file chooser dialog with the title, as a user types its name and approves */
	static void chooseFile(String title, File file) throws Exception {
		Dialog d = dialog(title);
		onEdt(() -> {
			JFileChooser fc = all(d, JFileChooser.class, x -> true).get(0);
			fc.setSelectedFile(file);
			fc.approveSelection();
			return null;
		});
	}

	/** Connects the main window to the stand-in device addr through the status-bar device combo, as a user types it */
	static void use(String addr) throws Exception {
		// A connection thread still running could overwrite the switch, so the test waits for it
		// first.
		waitFor(() -> !CSThread.thread_runs);
		clearConsole();
		// Read before switching: when it is set, the switch shows an information box that has to
		// be closed, or the wait for the console below would time out.
		boolean confirmed = Global.b_showMessage;
		onEdt(() -> {
			cat.jCbStatCSAddr.setSelectedItem(addr);
			return null;
		});
		if (confirmed)
			message("CryptoServer Administration Information");
		waitConsole("Connection to CryptoServer " + addr + " succeeded");
		// Waits again for the thread the switch started.
		waitFor(() -> !CSThread.thread_runs);
	}

	/** Logs ADMIN in on the current device with stubs/ADMIN.key, as the Login dialog calls it, and refreshes the status bar */
	static void loginAdmin() throws Exception {
		String key = new File(System.getProperty("basedir", ".."), "stubs/ADMIN.key").getPath();
		String reply = CSJApi.CSSMUserLoginEx("ADMIN", key, "", 0, 0);
		// A non-empty reply is the error text.
		if (!reply.isEmpty())
			throw new AssertionError(reply);
		refresh("22000000");
	}

	/** Refreshes the status bar as the program does after a command, and waits until it shows the login state with no
	 * refresh left running: one that read the state before the change can end after this one, so it refreshes again */
	static void refresh(String loginState) throws Exception {
		new ToolsThread().setStatusBar();
		waitFor(() -> {
			if (running(f -> f.getClassName().startsWith("cat.StatusNew")))
				return false;
			if (CAT.jTxtAuthState.getText().contains(loginState))
				return true;
			new ToolsThread().setStatusBar();
			return false;
		});
	}

	/** True while a thread runs a frame that matches */
	static boolean running(Predicate<StackTraceElement> frame) {
		// A snapshot of all thread stacks, so a thread may start or end right after it is taken.
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).anyMatch(frame);
	}

	/** Closes the dialogs a test left open */
	static void closeDialogs() throws Exception {
		onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing())
					w.dispose();
			return null;
		});
	}

	/** Ends a test: closes its dialogs, logs off everyone and waits until the status bar shows it */
	static void logoffAll() throws Exception {
		closeDialogs();
		CSJApi.CSSMLogoff();
		refresh("00000000");
	}

	/** Polls until the call gives a value that is not null (or true), or fails after TIMEOUT */
	static <T> T waitFor(Callable<T> c) throws Exception {
		// The deadline is checked only after a poll, so a call that succeeds late still returns.
		// The wait can exceed TIMEOUT by one call plus 50 ms.
		long end = System.currentTimeMillis() + TIMEOUT;
		while (true) {
			T t = onEdt(c);
			// Boolean.FALSE counts as not yet, the same as null; any other value is returned.
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(50);
		}
	}

	static <T> T onEdt(Callable<T> c) throws Exception {
		AtomicReference<T> r = new AtomicReference<T>();
		AtomicReference<Exception> ex = new AtomicReference<Exception>();
		// invokeAndWait throws an Error when called on the event thread, so onEdt and everything
		// built on it must be called from another thread.
		SwingUtilities.invokeAndWait(() -> {
			try {
				r.set(c.call());
			} catch (Exception e) {
				// Exceptions are rethrown on the calling thread. Errors such as AssertionError are
				// not caught here; invokeAndWait reports them as InvocationTargetException.
				ex.set(e);
			}
		});
		if (ex.get() != null)
			throw ex.get();
		return r.get();
	}

	static String console() throws Exception {
		return onEdt(() -> CAT.jTextArea.getText());
	}

	/** Waits until the console shows the text; returns the console */
	static String waitConsole(String text) throws Exception {
		return waitFor(() -> CAT.jTextArea.getText().contains(text) ? CAT.jTextArea.getText() : null);
	}

	static void clearConsole() throws Exception {
		onEdt(() -> {
			CAT.jTextArea.setText("");
			return null;
		});
	}

	/** Clicks a button or menu item later on the event thread, so that a modal dialog it opens does not block */
	static void click(AbstractButton b) {
		SwingUtilities.invokeLater(() -> b.doClick());
	}

	/** The menu item of the main window's menu bar reached through the texts given */
	static JMenuItem menu(String... path) throws Exception {
		return onEdt(() -> {
			JMenuItem item = null;
			for (int i = 0; i < cat.getJMenuBar().getMenuCount() && item == null; i++)
				if (cat.getJMenuBar().getMenu(i).getText().equals(path[0]))
					item = cat.getJMenuBar().getMenu(i);
			for (int p = 1; p < path.length && item != null; p++) {
				// Every level except the last must be a JMenu, or the cast fails.
				JMenu m = (JMenu) item;
				item = null;
				for (int i = 0; i < m.getItemCount(); i++)
					if (m.getItem(i) != null && m.getItem(i).getText().equals(path[p]))
						item = m.getItem(i);
			}
			if (item == null)
				throw new AssertionError("no menu item " + String.join(" > ", path));
			return item;
		});
	}

	/** Clicks the menu item reached through the texts given */
	static void clickMenu(String... path) throws Exception {
		click(menu(path));
	}

	/** Waits for a showing dialog whose title contains the text */
	static Dialog dialog(String title) throws Exception {
		return waitFor(() -> {
			// Matches on part of the title and takes the first showing dialog in getWindows order.
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle() != null
						&& ((Dialog) w).getTitle().contains(title))
					return (Dialog) w;
			return null;
		});
	}

	/** The texts of the labels, text components and option pane messages in a container */
	static String text(Container c) throws Exception {
		return onEdt(() -> {
			StringBuilder sb = new StringBuilder();
			for (Component comp : all(c, Component.class, x -> true)) {
				if (comp instanceof JLabel && ((JLabel) comp).getText() != null)
					sb.append(((JLabel) comp).getText()).append('\n');
				else if (comp instanceof JTextComponent)
					sb.append(((JTextComponent) comp).getText()).append('\n');
				else if (comp instanceof JOptionPane && ((JOptionPane) comp).getMessage() instanceof String)
					sb.append(((JOptionPane) comp).getMessage()).append('\n');
			}
			return sb.toString();
		});
	}

	/** Waits for a message dialog of the program (CryptoServer Administration ...), presses its first button and gives its text */
	static String message(String title) throws Exception {
		Dialog d = dialog(title);
		String t = text(d);
		press(d, null);
		return t;
	}

	/** Presses the button with the text (null: the first one) in the container, later on the event thread */
	static void press(Container c, String text) throws Exception {
		click(button(c, text));
	}

	static AbstractButton button(Container c, String text) throws Exception {
		return waitFor(() -> {
			List<AbstractButton> l = all(c, AbstractButton.class,
					b -> b.isShowing() && (text == null || text.equals(b.getText())));
			return l.isEmpty() ? null : l.get(0);
		});
	}

	/** The radio button with the text in the container */
	static JRadioButton radio(Container c, String text) {
		return all(c, JRadioButton.class, b -> text.equals(b.getText())).get(0);
	}

	/** All components of the class in the container that fulfil the predicate, depth first */
	static <T extends Component> List<T> all(Container c, Class<T> cls, Predicate<T> p) {
		List<T> l = new ArrayList<T>();
		// Depth first, with a parent before its children, so indices follow the layout order of
		// the components.
		for (Component comp : c.getComponents()) {
			if (cls.isInstance(comp) && p.test(cls.cast(comp)))
				l.add(cls.cast(comp));
			if (comp instanceof Container)
				l.addAll(all((Container) comp, cls, p));
		}
		return l;
	}

	static File tempFile(String name) throws IOException {
		// A new folder on each call; the file itself is not created.
		return new File(Files.createTempDirectory("cat-test").toFile(), name);
	}
}
