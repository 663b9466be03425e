package csstub;

/**
 * Stand-in for the export and import of the databases of a device, behind the CryptoServer Java API (cat.CSJApi).
 */
public class Databases {

	public static String CSExpDatabase(String pathname, String pw) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSImpDatabase(String pathname) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}
}
