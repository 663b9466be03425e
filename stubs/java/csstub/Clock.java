package csstub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the clock and the NTP settings of a device, behind the CryptoServer Java API (cat.CSJApi).
 */
public class Clock {

	/** The device clock, in the time zone of the audit records */
	public static String CSGetTime() {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			return new SimpleDateFormat("'Date: 'dd.MM.yyyy', Time: 'HH:mm:ss z").format(new Date(d.now()));
		}
	}

	/** "GMT" sets the device clock to the host clock, YYYYMMDDhhmmss to that time; it keeps running */
	public static String CSSetTime(String strDateTime) {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			String reply = d.deny("02000000");
			if (reply == null) {
				reply = "";
				if (strDateTime.equals("GMT"))
					d.clockOffset = 0;
				else {
					SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
					f.setLenient(false);
					try {
						if (!strDateTime.matches("[0-9]{14}"))
							throw new ParseException(strDateTime, 0);
						d.clockOffset = f.parse(strDateTime).getTime() - System.currentTimeMillis();
					} catch (ParseException e) {
						reply = Device.error("B0830021", "invalid time " + strDateTime);
					}
				}
			}
			d.audit(Device.EV_TIME, d.who(), "Set Time " + strDateTime, Device.rc(reply));
			return reply;
		}
	}

	/** null if the device has the NTP module, else its refusal */
	static String ntpMissing(Device d) {
		return d.modules.containsKey("NTP") ? null : Device.error("B0830006", "module NTP not found");
	}

	public static String CSNTPGetConfig() {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			if (ntpMissing(d) != null)
				return ntpMissing(d);
			if (!d.ntpActive)
				return Device.error("B09A0006", "NTP not active");
			return d.ntpPerOperation + ";;" + d.ntpPerDay;
		}
	}

	/** 1 enables NTP, 0 disables it */
	public static String CSNTPActivation(int enable) {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			String reply = ntpMissing(d);
			if (reply == null)
				reply = d.deny("00200000");
			if (reply == null) {
				// Only the flag changes. The device clock is never synchronised here, unlike a
				// device running NTP.
				d.ntpActive = enable != 0;
				reply = "";
			}
			d.audit(Device.EV_TIME, d.who(), "NTP Activation " + enable, Device.rc(reply));
			return reply;
		}
	}

	/** Arguments: the maximal time to set per day, then per operation (ms), the reverse of CSNTPGetConfig */
	public static String CSNTPSetConfig(long maxTimePerDay, long maxTimePerOp) {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			String reply = ntpMissing(d);
			if (reply == null)
				reply = d.deny("00200000");
			if (reply == null && !d.ntpActive)
				reply = Device.error("B09A0006", "NTP not active");
			if (reply == null && (maxTimePerDay < 0 || maxTimePerDay > 4294967295L || maxTimePerOp < 0 || maxTimePerOp > 4294967295L))
				reply = Device.error("B0830021", "invalid NTP limits");
			if (reply == null) {
				d.ntpPerDay = maxTimePerDay;
				d.ntpPerOperation = maxTimePerOp;
				reply = "";
			}
			d.audit(Device.EV_TIME, d.who(), "NTP Set Config " + maxTimePerDay + " " + maxTimePerOp, Device.rc(reply));
			return reply;
		}
	}
}
