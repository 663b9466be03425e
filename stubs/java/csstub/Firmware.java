package csstub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for firmware packages, their progress messages and the firmware decryption key, behind the CryptoServer Java API (cat.CSJApi).
 * A package is the stand-in's own text file of modules, one "NAME VERSION" a line (the vendor's format cannot be had).
 */
public class Firmware {

	// flags of CSLoadPkg
	static final int PKG_UPDATE = 0x30000000, PKG_NEW_INSTALL = 0x30000001;

	// progress messages of the last package load not yet fetched by CSGetMsg
	static final List<String> messages = new ArrayList<String>();

	/** The modules of a package file, NAME -> version; throws if it cannot be read or is no package */
	static Map<String, String> readPackage(String path) throws IOException {
		Map<String, String> pkg = new LinkedHashMap<String, String>();
		for (String line : new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.US_ASCII).split("\r?\n")) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 1 && f[0].isEmpty())
				continue;
			if (f.length != 2)
				throw new IOException("not a firmware package");
			pkg.put(f[0], f[1]);
		}
		if (pkg.isEmpty())
			throw new IOException("not a firmware package");
		return pkg;
	}

	static String load(Device d, String path, String licence, int flags) {
		if (flags != PKG_UPDATE && flags != PKG_NEW_INSTALL)
			return Device.error("B0830301", String.format("invalid package flags 0x%08X", flags));
		if (path == null)
			return Device.error("B0830302", "cannot open package file");
		Map<String, String> pkg;
		try {
			pkg = readPackage(path);
		} catch (IOException | RuntimeException e) {
			return Device.error("B0830302", "cannot open package file " + path);
		}
		// Only tests that the licence path is a readable file. Its contents are never read, and
		// the device keeps the full path, not the file's name.
		if (licence != null && !(new File(licence).isFile() && new File(licence).canRead()))
			return Device.error("B0830303", "cannot open licence file " + licence);
		String name = new File(path).getName();
		boolean newInstall = flags == PKG_NEW_INSTALL;
		messages.add("\nloading package " + name + (newInstall ? " (new installation)" : " (update)"));
		if (newInstall) {
			d.factoryData();
			d.modules.clear();
			messages.add("\ndeleting firmware, users and data ... ok");
		}
		for (Map.Entry<String, String> m : pkg.entrySet()) {
			d.modules.put(m.getKey(), m.getValue());
			messages.add("\nloading " + m.getKey() + " " + m.getValue() + " ... ok");
		}
		if (licence != null) {
			d.licence = licence;
			messages.add("\nloading licence file " + new File(licence).getName() + " ... ok");
		}
		d.mode = Device.OPERATIONAL;
		d.start();
		messages.add("\nrestarting CryptoServer ... ok\n");
		return "Package " + name + " successfully loaded (" + (newInstall ? "new installation" : "update") + "), "
				+ pkg.size() + (pkg.size() == 1 ? " module" : " modules") + " installed" + (licence == null ? "" : ", licence file loaded");
	}

	/** The check value of a key: the first 3 bytes of the SHA-256 of its encoding, in hex */
	static String kcv(PrivateKey key) throws GeneralSecurityException {
		return KeyFile.hex.formatHex(MessageDigest.getInstance("SHA-256").digest(key.getEncoded()), 0, 3);
	}

	static String loadKey(Device d, String token, String pwd) {
		PrivateKey key;
		if (token == null)
			return Device.error("B0830010", "no PIN pad configured");
		if (token.startsWith(":cs2:")) {
			KeyPair kp = Cards.userKey(token);
			if (kp == null)
				return Device.error("B0830046", "no key on smartcard");
			key = kp.getPrivate();
		} else {
			String text;
			try {
				text = KeyFile.read(token);
			} catch (IOException e) {
				return Device.error("B0830041", "cannot read keyfile " + token);
			}
			try {
				key = KeyFile.privateKey(text, pwd);
			} catch (GeneralSecurityException e) {
				return Device.error("B0830044", "wrong password for keyfile " + token);
			}
		}
		// The key is only checked for being RSA and reduced to a check value. No package is ever
		// decrypted with it, since packages here are plain text.
		if (!(key instanceof RSAKey))
			return Device.error("B0830045", "the firmware decryption key must be an RSA key");
		try {
			d.fwDecKeyKcv = kcv(key);
		} catch (GeneralSecurityException e) {
			return Device.error("B0830045", "invalid key");
		}
		return "";
	}

	// ---------------------------------------------------------------- natives

	public static String CSLoadPkg(String strFileName, String strLicenseFile, int flags, String pwd) {
		// The pwd argument is never read. The load is gated only by the login check, which is
		// skipped in Bootloader Mode, and by the files named.
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			String who = d.who();
			// in Bootloader Mode a package loads without a login
			String reply = d.mode.equals(Device.BOOTLOADER) ? null : d.deny("02000000");
			if (reply == null)
				reply = load(d, strFileName, strLicenseFile, flags);
			d.audit(Device.EV_FIRMWARE, who, "Load File [" + (strFileName == null ? "" : new File(strFileName).getName()) + "]", Device.rc(reply));
			return reply;
		}
	}

	public static String CSLoadFwDecKey(String strToken, String strPwd) {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			String reply = d.deny("02000000");
			if (reply == null)
				reply = loadKey(d, strToken, strPwd);
			d.audit(Device.EV_KEY, d.who(), "Load Firmware Decryption Key", Device.rc(reply));
			return reply;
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
