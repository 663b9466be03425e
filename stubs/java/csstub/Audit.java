package csstub;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the audit log of a device and its settings, behind the CryptoServer Java API (cat.CSJApi).
 */
public class Audit {

	// names of the event classes, by bit of the class mask (CSSetAuditConfig)
	static final String[] EVENTS = { "Firmware Management", "User Management", "Date/Time Management",
			"Startup Messages", "Audit Log Management", "MBK Management", "Key Management", "All Login Attempts",
			"Failed Login Attempts", "Backup/Restore", "Operating system events", "Action Needed" };

	/** Writes the whole audit log into the file strFileName */
	public static String CSGetAuditLog(String strFileName) {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			try (FileWriter w = new FileWriter(strFileName)) {
				for (String line : d.auditLog)
					w.write(line + "\n");
			} catch (IOException e) {
				return Device.error("B9010005", "cannot write " + strFileName);
			}
			return "";
		}
	}

	public static String CSClearAuditLog() {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			// the dialog lets a user manager or a system manager clear
			String reply = d.deny("20000000");
			if (reply != null)
				reply = d.deny("02000000");
			if (reply == null) {
				d.auditLog.clear();
				reply = "";
			}
			d.audit(Device.EV_AUDIT, d.who(), "Clear Audit Log", Device.rc(reply));
			return reply;
		}
	}

	/** Arguments: number of files, file size in bytes, 1 to rotate (0 stops logging when full), event-class mask */
	public static String CSSetAuditConfig(int numberOfFiles, int size, int rotate, int eventMask) {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			String reply = d.deny("22000000");
			if (reply == null && (numberOfFiles < 2 || numberOfFiles > 10 || size < 0 || size > 240000 || eventMask < 0 || eventMask > 4095))
				reply = Device.error("B0830021", "invalid audit configuration");
			if (reply == null) {
				d.auditFiles = numberOfFiles;
				d.auditFileSize = size;
				d.auditRotate = rotate != 0;
				d.auditEvents = eventMask;
				reply = "";
			}
			d.audit(Device.EV_AUDIT, d.who(), "Set Audit Config " + numberOfFiles + " " + size + " " + rotate + " " + eventMask,
					Device.rc(reply));
			return reply;
		}
	}

	public static String CSGetAuditConfig() {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			StringBuilder events = new StringBuilder();
			for (int i = 0; i < EVENTS.length; i++)
				if ((d.auditEvents & (1 << i)) != 0)
					events.append(events.length() == 0 ? "" : ", ").append(EVENTS[i]);
			return "nFiles=" + d.auditFiles + ";;FileSize=" + d.auditFileSize + ";;Rotate=" + (d.auditRotate ? "yes" : "no")
					+ ";;Events=" + events + ";;";
		}
	}
}
