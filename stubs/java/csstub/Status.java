package csstub;

/**
 * Stand-in for the status, information and restart/clear/alarm natives of a device (Show and Manage menus), behind the CryptoServer Java API (cat.CSJApi).
 */
public class Status {

	public static String CSRestart(String pwd) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSGetBootLog() {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSGetInfo() {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSListModulesActive() {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSBLClear(String pwd, int clear_state) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSBLResetAlarm(String pwd) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static boolean CSLANNeedsPassword() {
		synchronized (Device.class) {
			return false;
		}
	}
}
