/*
 * Runs the program in a JVM of its own, with the test classpath and an empty temporary home. One
 * test passes "info" to CAT and reads the platform lines it prints. The other runs this class's
 * main, which starts the window and clicks File → Exit; its exit status shows whether Exit ended
 * the program.
 */
package cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The program started as a process of its own: the argument info and File → Exit
 */
public class CommandLineTest {

	/** Started as a process: starts the program against a stand-in device and clicks File → Exit */
	public static void main(String[] args) throws Exception {
		Gui.start("3001@127.0.0.1");
		Gui.clickMenu("File", "Exit");
		// Exit should end the JVM before this sleep is over; if it does not, status 2 makes the
		// test fail.
		Thread.sleep(Gui.TIMEOUT);
		System.exit(2);
	}

	private static ProcessBuilder java(String... args) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Four fixed slots (java, home, -cp, classpath) come before the arguments.
		String[] cmd = new String[args.length + 4];
		cmd[0] = java;
		// A fresh home, so no settings.ini of the user is read or written.
		cmd[1] = "-Duser.home=" + Files.createTempDirectory("cat-home");
		cmd[2] = "-cp";
		cmd[3] = System.getProperty("java.class.path");
		System.arraycopy(args, 0, cmd, 4, args.length);
		// Error output is merged so that the lines read below also include anything written to it.
		return new ProcessBuilder(cmd).redirectErrorStream(true);
	}

	@Test
	public void infoPrintsThePlatformThenStarts() throws Exception {
		Process p = java("cat.CAT", "info").start();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			assertEquals("os.name: " + System.getProperty("os.name"), r.readLine());
			assertEquals("os.arch: " + System.getProperty("os.arch"), r.readLine());
			assertTrue(r.readLine().startsWith("sun.arch.data.model: "));
			assertTrue(r.readLine().contains("="));
			// Still alive after printing: info does not stop the program from starting.
			assertTrue(p.isAlive());
		} finally {
			// Forced, because the started window would otherwise keep running.
			p.destroyForcibly();
		}
	}

	@Test
	public void exitEndsTheProgram() throws Exception {
		// Output is discarded so a full pipe cannot block the child before it exits.
		Process p = java("cat.CommandLineTest").redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
	}
}
