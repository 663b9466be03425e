package csstub;

/**
 * Stand-in for the clock and the NTP settings of a device, behind the CryptoServer Java API (cat.CSJApi).
 */
public class Clock {

	public static String CSGetTime() {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSSetTime(String strDateTime) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSNTPGetConfig() {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			if (!d.ntpActive)
				return Device.error("B09A0006", "NTP not active");
			return d.ntpPerOperation + ";;" + d.ntpPerDay;
		}
	}

	public static String CSNTPActivation(int enable) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSNTPSetConfig(long timeout, long cycletime) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}
}
