package csstub;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the status, information and restart/clear/alarm natives of a device (Show and Manage menus), behind the CryptoServer Java API (cat.CSJApi).
 */
public class Status {

	static final String[] MODELS = { "", "C/S-Series (Classic)", "Se-Series", "C/S-Series (NQ3)", "CSe-Series",
			"Se-Series Gen2" };

	/** Restarts the device: the connection ends, logins end, the boot log begins anew */
	public static String CSRestart(String pwd) {
		// The pwd argument is not read. The restart completes at once: start() runs, then clearing
		// Device.current makes every later call answer with no connection.
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			d.audit(Device.EV_STARTUP, d.who(), "Restart", "0");
			d.start();
			Device.current = null;
			return "";
		}
	}

	public static String CSGetBootLog() {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			return "\n" + String.join("\n", d.bootLog) + "\n";
		}
	}

	public static String CSGetInfo() {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			StringBuilder sb = new StringBuilder();
			sb.append("Device    = " + d.addr + "\n");
			// The driver, loader and hardware lines are fixed text, the same for every device.
			// d.model must index MODELS or this line throws.
			sb.append("Model     = " + MODELS[d.model] + " (" + d.model + ")\n");
			sb.append("Serial    = " + d.serial + "\n");
			sb.append("Driver    = 1.0 (stand-in)\n");
			sb.append("bl_ver    = 5.01.0.5\n");
			sb.append("hw_ver    = 5.01.4.0\n");
			sb.append("State     = " + d.mode + ", alarm " + (d.alarm ? "ON" : "OFF") + "\n");
			if (d.modules.isEmpty())
				sb.append("Firmware  = none loaded\n");
			for (Map.Entry<String, String> m : d.modules.entrySet())
				sb.append(String.format("%-9s = %s\n", m.getKey(), m.getValue()));
			sb.append("Databases = " + String.join(", ", d.databases.keySet()) + "\n");
			sb.append("Users     = " + d.users.size() + "\n");
			sb.append("Licence   = " + (d.licence == null ? "none" : d.licence) + "\n");
			if (d.fwDecKeyKcv != null)
				sb.append("FwDecKey  = KCV " + d.fwDecKeyKcv + "\n");
			return sb.toString();
		}
	}

	public static String CSListModulesActive() {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			if (d.modules.isEmpty())
				return Device.error("B0830006", "no firmware modules loaded (" + d.mode + ")");
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> m : d.modules.entrySet())
				sb.append(String.format("%-6s %-9s INIT_OK\n", m.getKey(), m.getValue()));
			return sb.toString();
		}
	}

	/** 1: deletes firmware and data, the device waits in Bootloader Mode for a package; 2: factory settings, only in alarm */
	public static String CSBLClear(String pwd, int clear_state) {
		// The pwd argument is not read. Only the login check, the clear mode and, for mode 2, the
		// alarm decide the outcome.
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			String who = d.who();
			String text = clear_state == 2 ? "Clear to factory settings" : "Clear";
			String reply = d.deny("02000000");
			if (reply == null && clear_state != 1 && clear_state != 2)
				reply = Device.error("B0000101", "invalid clear mode " + clear_state);
			if (reply == null && clear_state == 2 && !d.alarm)
				reply = Device.error("B0000107", "not allowed in current mode: CryptoServer not in alarm state");
			if (reply != null) {
				d.audit(Device.EV_FIRMWARE, who, text, Device.rc(reply));
				return reply;
			}
			Set<String> logins = new LinkedHashSet<String>(d.logins);
			d.factoryData();
			d.licence = null;
			if (clear_state == 2) {
				d.factoryFirmware();
				d.alarm = false;
				d.mode = Device.OPERATIONAL;
			} else {
				d.modules.clear();
				d.mode = Device.BOOTLOADER;
			}
			d.audit(Device.EV_FIRMWARE, who, text, "0");
			d.start();
			// in Bootloader Mode the users that remain (the factory ADMIN) stay logged in, so the window still offers
			// the firmware load
			if (clear_state == 1) {
				logins.retainAll(d.users.keySet());
				d.logins.addAll(logins);
			}
			return "";
		}
	}

	public static String CSBLResetAlarm(String pwd) {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			String reply = d.deny("02000000");
			if (reply == null && !d.alarm)
				reply = Device.error("B0000107", "no alarm present");
			if (reply == null) {
				d.alarm = false;
				reply = "";
			}
			d.audit(Device.EV_STARTUP, d.who(), "Reset Alarm", Device.rc(reply));
			return reply;
		}
	}

	/** The stand-in devices are reached without the LAN configuration password */
	public static boolean CSLANNeedsPassword() {
		synchronized (Device.class) {
			return false;
		}
	}
}
