package cat;

/**
 * Keeps a second smartcard operation from starting while one runs
 */
public class GUILock {

	/**
	 * Read and written only through the synchronized methods below, so every thread sees the
	 * latest state.
	 */
	private static boolean locked = false;

	public static synchronized boolean isLocked() {
		return locked;
	}

	public static synchronized void lock() {
		locked = true;
	}

	public static synchronized void unlock() {
		locked = false;
	}
}
