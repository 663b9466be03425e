package csstub;

/**
 * Stand-in for the audit log of a device and its settings, behind the CryptoServer Java API (cat.CSJApi).
 */
public class Audit {

	public static String CSGetAuditLog(String pwd) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSClearAuditLog() {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSSetAuditConfig(int enabled, int size, int interval, int method) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSGetAuditConfig() {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}
}
