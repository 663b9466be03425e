package csstub;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for firmware packages, their progress messages and the firmware decryption key, behind the CryptoServer Java API (cat.CSJApi).
 */
public class Firmware {

	// progress messages of the last package load not yet fetched by CSGetMsg
	static final List<String> messages = new ArrayList<String>();

	public static String CSLoadPkg(String strFileName, String pwd, int package_To_Load, String strToken) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSLoadFwDecKey(String strPackageName, String strKeyPath) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSGetMsg() {
		synchronized (Device.class) {
			String msg = String.join("", messages);
			messages.clear();
			return msg;
		}
	}
}
