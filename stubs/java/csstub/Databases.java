/*
 * Export writes one database's entries, with each user flattened into base64 fields ("-" for null)
 * and the database name bound into the GCM tag. Import picks the MBK slot whose check value the
 * file names, decrypts the file and merges the entries: users are replaced by name and other
 * entries already present are skipped. Both calls need login 22000000, and once connected they
 * pass each outcome to the audit log.
 */
package csstub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the export and import of the databases of a device, behind the CryptoServer Java API (cat.CSJApi).
 * An export file is text: the database name, the check value of the MBK (the device's lowest slot) and the entries,
 * encrypted with AES-GCM under that MBK. The user database USR.db holds the users of the device, one entry each.
 */
public class Databases {

	static final String USERS = "USR.db";
	static final String HEADER = "CryptoServer database export (stand-in)";

	/** The entries of the named database of the device, null if it has none of that name */
	static List<String> entries(Device d, String name) {
		if (!USERS.equals(name))
			return d.databases.get(name);
		List<String> l = new ArrayList<String>();
		for (Device.User u : d.users.values())
			l.add(field(u.name) + " " + field(u.mask) + " " + u.mechanism + " " + field(u.method) + " "
					+ field(u.attributes) + " " + field(u.publicKey) + " " + field(u.password));
		return l;
	}

	// a field of a user entry: base64, "-" for null
	static String field(String s) {
		return s == null ? "-" : Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	static String value(String f) {
		return f.equals("-") ? null : new String(Base64.getDecoder().decode(f), StandardCharsets.UTF_8);
	}

	/** Adds the entries to the named database of the device; users of the same name are replaced */
	static void merge(Device d, String name, List<String> entries) {
		if (!USERS.equals(name)) {
			List<String> db = d.databases.computeIfAbsent(name, k -> new ArrayList<String>());
			for (String e : entries)
				if (!db.contains(e))
					db.add(e);
			return;
		}
		for (String e : entries) {
			String[] f = e.split(" ", -1);
			Device.User u = new Device.User(value(f[0]), value(f[1]), Integer.parseInt(f[2]));
			u.method = value(f[3]);
			u.attributes = value(f[4]);
			u.publicKey = value(f[5]);
			u.password = value(f[6]);
			d.users.put(u.name, u);
		}
	}

	static String export(Device d, String folder, String name) {
		String deny = d.deny("22000000");
		if (deny != null)
			return deny;
		List<String> entries = name == null ? null : entries(d, name);
		if (entries == null || folder == null)
			return Device.error("B906C003", "database " + name + " not found");
		byte[] key = null;
		for (Device.MbkSlot s : d.mbks.values())
			if (key == null && s.key != null)
				key = s.key;
		if (key == null)
			return Device.error("B0870024", "MBK not available");
		File file = new File(folder + name);
		try {
			byte[] iv = new byte[12];
			KeyFile.random.nextBytes(iv);
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
			c.updateAAD(name.getBytes(StandardCharsets.UTF_8));
			byte[] data = c.doFinal(String.join("\n", entries).getBytes(StandardCharsets.UTF_8));
			Files.writeString(file.toPath(), HEADER + "\nNAME=" + name + "\nMBK=" + Mbk.kcv(key) + "\nIV="
					+ HexFormat.of().formatHex(iv) + "\nDATA=" + Base64.getEncoder().encodeToString(data) + "\n");
		} catch (IOException e) {
			return Device.error("B906C002", "cannot write " + file);
		} catch (GeneralSecurityException e) {
			return Device.error("B906C004", "encryption failed: " + e.getMessage());
		}
		return "";
	}

	static String load(Device d, String path) {
		String deny = d.deny("22000000");
		if (deny != null)
			return deny;
		Map<String, String> f = new HashMap<String, String>();
		List<String> lines;
		try {
			if (path == null)
				throw new IOException();
			lines = Files.readAllLines(new File(path).toPath(), StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			return Device.error("B906C002", "cannot read " + path);
		}
		for (String line : lines)
			if (line.indexOf('=') != -1)
				f.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
		if (lines.isEmpty() || !lines.get(0).equals(HEADER) || f.get("NAME") == null || f.get("MBK") == null
				|| f.get("IV") == null || f.get("DATA") == null)
			return Device.error("B906C005", "no database file: " + path);
		try {
			byte[] key = null;
			for (Device.MbkSlot s : d.mbks.values())
				if (key == null && s.key != null && Mbk.kcv(s.key).equals(f.get("MBK")))
					key = s.key;
			if (key == null)
				return Device.error("B0870024", "file decryption failed, no MBK " + f.get("MBK") + " in the CryptoServer");
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, HexFormat.of().parseHex(f.get("IV"))));
			c.updateAAD(f.get("NAME").getBytes(StandardCharsets.UTF_8));
			String data = new String(c.doFinal(Base64.getDecoder().decode(f.get("DATA"))), StandardCharsets.UTF_8);
			if (data.isEmpty())
				return Device.error("B906C001", "no database entries in " + path);
			merge(d, f.get("NAME"), List.of(data.split("\n")));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return Device.error("B906C004", "file decryption failed: damaged file " + path);
		}
		return "";
	}

	// arguments: the folder (ending in a separator) and the database name
	public static String CSExpDatabase(String strDir, String strDBName) {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			String reply = export(d, strDir, strDBName);
			d.audit(Device.EV_BACKUP, d.who(), "Export Database " + strDBName, Device.rc(reply));
			return reply;
		}
	}

	public static String CSImpDatabase(String pathname) {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			String reply = load(d, pathname);
			d.audit(Device.EV_BACKUP, d.who(), "Import Database " + new File(pathname).getName(), Device.rc(reply));
			return reply;
		}
	}
}
