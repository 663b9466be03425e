package csstub;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import cat.CSJApi;

/**
 * Stand-in for the CryptoServer devices behind the CryptoServer Java API (cat.CSJApi), which cannot be had here.
 * An address PORT@127.0.0.1 or PORT@localhost names one stand-in device, created in its factory state at its first
 * CSOpen and kept until the process ends; any other address answers like an unreachable device. No socket is opened.
 * This class holds the devices, the current connection and the natives of the connection and the status bar; the
 * other classes of this package answer the rest of the natives from the state kept here. Every native holds the lock
 * of this class for the duration of one call.
 */
public class Device {

	static final String OPERATIONAL = "Operational Mode";
	static final String BOOTLOADER = "Bootloader Mode";
	static final String MAINTENANCE = "Maintenance Mode";

	// login mechanisms, as CSAddUser and CSChangeUser code them
	static final String[] MECHANISMS = { "RSA Sign", "Clear Password", "SHA-1 Password", "RSA Smartcard",
			"HMAC Password", "ECDSA Sign" };

	// event classes of the audit log, as CSSetAuditConfig codes them
	static final int EV_FIRMWARE = 1, EV_USER = 2, EV_TIME = 4, EV_STARTUP = 8, EV_AUDIT = 16, EV_MBK = 32,
			EV_KEY = 64, EV_LOGIN = 128, EV_LOGIN_FAILED = 256, EV_BACKUP = 512, EV_OS = 1024, EV_ACTION = 2048;

	static final String ADMIN_KEY = "/csstub/ADMIN.key";

	static final Map<Integer, Device> devices = new HashMap<Integer, Device>();
	static Device current = null;
	static CSJApi.MessageCallback callback = null;

	/** A user of a device */
	static class User {
		String name;
		String mask;			// permission mask, 8 hex digits
		int mechanism;			// index into MECHANISMS
		String method = "-";	// secondary mechanism, free text
		String attributes = "";
		String publicKey;		// KeyFile.encode of the token's public key (mechanisms 0, 3, 5)
		String password;		// mechanisms 1, 2, 4

		User(String name, String mask, int mechanism) {
			this.name = name;
			this.mask = mask;
			this.mechanism = mechanism;
		}
	}

	/** A Master Backup Key stored in a slot of a device */
	static class MbkSlot {
		String name;
		byte[] key;			// AES-256
		String type;		// XOR or MofN
		int m;
		Date generated;
	}

	final String addr;
	final int port;
	final int model = 5;
	final String serial;
	String mode = OPERATIONAL;
	boolean alarm = "on".equalsIgnoreCase(System.getProperty("cs.alarm"));
	double temperature;
	String battery = "Carrier Battery: ok (3.08V)\nExternal Battery: ok (3.62V)\n";

	final Map<String, String> modules = new LinkedHashMap<String, String>();	// NAME -> version
	final Map<String, List<String>> databases = new TreeMap<String, List<String>>(); // name -> entries (users are in users)
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Set<String> logins = new LinkedHashSet<String>();
	final Map<Integer, MbkSlot> mbks = new TreeMap<Integer, MbkSlot>();
	final List<String> bootLog = new ArrayList<String>();
	final List<String> auditLog = new ArrayList<String>();

	int auditFiles = 4;
	int auditFileSize = 100000;
	boolean auditRotate = true;
	int auditEvents = EV_FIRMWARE | EV_USER | EV_TIME | EV_STARTUP | EV_AUDIT | EV_KEY | EV_LOGIN_FAILED
			| EV_MBK | EV_BACKUP | EV_LOGIN;

	long clockOffset = 0;		// device clock = host clock + offset (ms)
	boolean ntpActive = false;
	long ntpPerOperation = 3000;
	long ntpPerDay = 30000;

	String licence = null;		// path of the licence file of the last package
	String fwDecKeyKcv = null;	// check value of the firmware decryption key

	Device(String addr, int port) {
		this.addr = addr;
		this.port = port;
		this.serial = String.format("CS%06d", 560000 + port);
		// The temperature is fixed and derived from the port, where a real device reads its
		// sensor. For example, port 3001 gives 30.0 + (3001 % 20) / 2.0 = 30.5.
		this.temperature = 30.0 + (port % 20) / 2.0;
		factoryFirmware();
		factoryData();
		start();
	}

	/** Factory firmware modules */
	void factoryFirmware() {
		modules.clear();
		modules.put("SMOS", "5.6.8.0");
		modules.put("CMDS", "3.6.0.0");
		modules.put("ADM", "3.0.4.4");
		modules.put("CXI", "2.1.14.0");
		modules.put("NTP", "1.2.0.0");
		modules.put("MBK", "2.3.1.0");
	}

	/** Factory data: the databases, the MBKs and the factory user ADMIN, whose key is stubs/ADMIN.key */
	void factoryData() {
		databases.clear();
		databases.put("CXIKEY.db", new ArrayList<String>(List.of("KEY " + port + "-1 AES 256", "KEY " + port + "-2 RSA 2048")));
		databases.put("CXIOBJ.db", new ArrayList<String>());
		mbks.clear();
		users.clear();
		logins.clear();
		User admin = new User("ADMIN", "22000000", 0);
		try (InputStream is = Device.class.getResourceAsStream(ADMIN_KEY)) {
			admin.publicKey = KeyFile.encode(KeyFile.publicKey(new String(is.readAllBytes(), StandardCharsets.US_ASCII)));
		} catch (Exception e) {
			throw new IllegalStateException("stand-in: cannot read " + ADMIN_KEY, e);
		}
		users.put(admin.name, admin);
	}

	/** (Re)starts the device: logins end, the boot log begins anew */
	void start() {
		logins.clear();
		bootLog.clear();
		bootLog.add(stamp() + " CryptoServer " + serial + " started, " + mode);
		for (Map.Entry<String, String> m : modules.entrySet())
			bootLog.add(stamp() + " " + m.getKey() + " " + m.getValue() + " INIT_OK");
		if (alarm)
			bootLog.add(stamp() + " Alarm: tamper event");
		audit(EV_STARTUP, null, "CryptoServer started", null);
	}

	/** The device clock */
	long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	String stamp() {
		return new SimpleDateFormat("dd.MM.yy HH:mm:ss").format(new Date(now()));
	}

	/** Adds a record to the audit log if its event class is logged; user null for a system event, rc null for none */
	void audit(int eventClass, String user, String text, String rc) {
		if ((auditEvents & eventClass) == 0)
			return;
		String line = stamp() + " " + (user == null ? "" : "[" + user + "] ") + text + (rc == null ? "" : " [" + rc + "]");
		auditLog.add(line);
		long size = 0;
		for (String l : auditLog)
			size += l.length() + 1;
		// a full log drops its oldest records when it rotates, else it takes no new ones
		while (size > (long) auditFiles * auditFileSize && !auditLog.isEmpty())
			size -= auditLog.remove(auditRotate ? 0 : auditLog.size() - 1).length() + 1;
	}

	/** The audit return code of a reply: 0 for success, else its error code */
	static String rc(String reply) {
		if (!reply.startsWith("Error"))
			return "0";
		int i = reply.indexOf(": ");
		return (i == -1 || reply.length() < i + 10) ? "FFFFFFFF" : reply.substring(i + 2, i + 10);
	}

	/** The users logged in, as the audit log names them */
	String who() {
		return logins.isEmpty() ? "---" : String.join(",", logins);
	}

	/** The login state: per group digit the highest level of the users logged in, at most 9 (the program reads it as decimal too) */
	String loginMask() {
		char[] mask = "00000000".toCharArray();
		for (String name : logins) {
			User u = users.get(name);
			if (u == null)
				continue;
			for (int i = 0; i < 8; i++)
				if (u.mask.charAt(i) > mask[i])
					mask[i] = (char) Math.min(u.mask.charAt(i), '9');
		}
		return new String(mask);
	}

	/** null if the login state reaches every digit of the needed mask, else the device's refusal */
	String deny(String needed) {
		String mask = loginMask();
		for (int i = 0; i < 8; i++)
			if (Character.digit(mask.charAt(i), 16) < Character.digit(needed.charAt(i), 16))
				return error("B0800005", "permission denied (login " + needed + " needed)");
		return null;
	}

	static String error(String code, String text) {
		return "Error: " + code + " - " + text;
	}

	static String noConnection() {
		return error("B9010002", "no connection");
	}

	/** Sends a text to the registered message callback (the console of the main window) */
	static void print(String msg) {
		if (callback != null)
			callback.print(msg);
	}

	// ---------------------------------------------------------------- natives

	public static synchronized String CSOpen(String addr) {
		current = null;
		int at = addr == null ? -1 : addr.indexOf('@');
		String host = at == -1 ? "" : addr.substring(at + 1);
		if (!host.equals("127.0.0.1") && !host.equals("localhost"))
			return error("B9010002", "cannot connect to " + addr);
		int port;
		try {
			port = Integer.parseInt(addr.substring(0, at));
		} catch (NumberFormatException e) {
			return error("B9010002", "cannot connect to " + addr);
		}
		Device d = devices.get(port);
		if (d == null) {
			d = new Device(addr, port);
			devices.put(port, d);
		}
		current = d;
		return "";
	}

	public static synchronized int CSOpenBL(String addr) {
		return CSOpen(addr).isEmpty() ? 0 : -1;
	}

	public static synchronized void CSClose() {
		current = null;
	}

	public static synchronized int CSGetModel() {
		return current == null ? -1 : current.model;
	}

	/**
	 * Any timeout of zero or more is accepted and then ignored, since no connection exists here
	 * for it to bound. A real connection applies it to its calls.
	 */
	public static synchronized String SetTimeout(int ms) {
		return ms < 0 ? error("B9010001", "invalid timeout") : "";
	}

	public static synchronized void CSRegisterMessageCallback(CSJApi.MessageCallback mc) {
		callback = mc;
	}

	public static synchronized String CSGetState() {
		Device d = current;
		if (d == null)
			return noConnection();
		return "mode      = " + d.mode + "\n"
				+ "state     = " + (d.mode.equals(BOOTLOADER) ? "BOOTLOADER (0x00000001)" : "INITIALIZED (0x00100004)") + "\n"
				+ "temp      = " + d.temperature + " [C]\n"
				+ "alarm     = " + (d.alarm ? "ON" : "OFF") + "\n"
				+ "bl_ver    = 5.01.0.5\n"
				+ "hw_ver    = 5.01.4.0\n";
	}

	public static synchronized String CSGetBattStateEx() {
		return current == null ? noConnection() : current.battery;
	}

	public static synchronized String CSListFiles() {
		Device d = current;
		if (d == null)
			return noConnection();
		StringBuilder sb = new StringBuilder();
		// The sizes are counted from the entries rather than read from stored files. For example,
		// two users give 1024 + 2 * 512 = 2048 bytes for USR.db.
		sb.append(String.format("%-16s %8d\n", "MBK.db", 1024 + 256 * d.mbks.size()));
		sb.append(String.format("%-16s %8d\n", "USR.db", 1024 + 512 * d.users.size()));
		for (Map.Entry<String, List<String>> db : d.databases.entrySet())
			sb.append(String.format("%-16s %8d\n", db.getKey(), 1024 + 512 * db.getValue().size()));
		sb.append(String.format("%-16s %8d\n", "AUDIT.log", 64 * d.auditLog.size()));
		return sb.toString();
	}
}
