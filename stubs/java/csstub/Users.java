/*
 * Stands in for user management and login state on the current device; it does not model the real
 * device's behaviour. Each public call locks on Device.class, works on Device.current and returns
 * Device.noConnection() when there is none. Replies are "" on success or a Device.error text, and
 * the management calls and login outcomes are written with d.audit. Password logins compare a
 * salted SHA-256 from hash, while key and PIN-pad logins must pass proves. login() either adds the
 * user to d.logins or, with flag 1, records them only in proven, which lets CSChangeUser change
 * that user's own token and is cleared by that change or by CSSMLogoff. CSRestoreUser reads the
 * whole backup into a separate list before touching d.users, so an unreadable or corrupt file
 * leaves the users as they were; afterwards it drops logins of users that no longer exist.
 */
package csstub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the users, logins and login state of a device, behind the CryptoServer Java API (cat.CSJApi):
 * user management (add, delete, change token or password) and the user backup (.ubu), a text file of the
 * stand-in's own: a header line, then one line USER=name;;mask;;mechanism;;method;;attributes;;public key;;password
 * hash per user. Password users are kept by a salted hash of their password, token users by their public key.
 */
public class Users {

	static final String BACKUP = "CryptoServer user backup";

	// per device the user proven by the last login in an extra session (flag 1), which leaves the login state as it is
	static final Map<Device, String> proven = new HashMap<Device, String>();

	static boolean isPassword(int mechanism) {
		return mechanism == 1 || mechanism == 2 || mechanism == 4;
	}

	/** true if the text is printable ASCII */
	static boolean isText(String s) {
		return s.chars().allMatch(c -> c >= 0x20 && c < 0x7F);
	}

	/** null if the device takes the user name, else its refusal */
	static String checkName(String name) {
		if (name == null || name.isEmpty() || name.length() > 255 || !isText(name) || name.contains(";;"))
			return Device.error("B0860024", "invalid user name " + name);
		return null;
	}

	/** The password as the device keeps it: salt and SHA-256 of salt and password, in hex */
	static String hash(String pwd, String salt) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(KeyFile.hex.parseHex(salt));
			return salt + ":" + KeyFile.hex.formatHex(md.digest(pwd.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean matches(String stored, String pwd) {
		int i = stored == null ? -1 : stored.indexOf(':');
		return i != -1 && pwd != null && hash(pwd, stored.substring(0, i)).equals(stored);
	}

	/** Sets the token of a user from a password (mechanisms 1, 2, 4), a key file or a PIN-pad token; "" or the refusal */
	static String setToken(Device.User u, String token) {
		if (isPassword(u.mechanism)) {
			if (token == null || token.isEmpty() || !isText(token))
				return Device.error("B0860025", "invalid password");
			byte[] salt = new byte[16];
			KeyFile.random.nextBytes(salt);
			u.password = hash(token, KeyFile.hex.formatHex(salt));
			return "";
		}
		PublicKey pub;
		if (token != null && token.startsWith(":cs2:")) {
			KeyPair kp = Cards.userKey(token);
			if (kp == null)
				return Device.error("B0830042", "no user key on the smartcard in " + token);
			pub = kp.getPublic();
		} else {
			try {
				pub = KeyFile.publicKey(KeyFile.read(token));
			} catch (IOException | RuntimeException e) {
				return Device.error("B0830041", "cannot read keyfile " + token);
			} catch (GeneralSecurityException e) {
				return Device.error("B0830043", "not a keyfile: " + token);
			}
		}
		if (!pub.getAlgorithm().equals(u.mechanism == 5 ? "EC" : "RSA"))
			return Device.error("B0860026", "a " + pub.getAlgorithm() + " key does not fit mechanism "
					+ Device.MECHANISMS[u.mechanism]);
		u.publicKey = KeyFile.encode(pub);
		return "";
	}

	/** Reads the users of a backup file into the list; "" or the refusal */
	static String readBackup(String path, List<Device.User> users) {
		String text;
		try {
			text = KeyFile.read(path);
		} catch (IOException | RuntimeException e) {
			return Device.error("B0860027", "cannot read " + path);
		}
		String[] lines = text.split("\r?\n");
		if (!lines[0].startsWith(BACKUP))
			return Device.error("B0860029", "backup file corrupt: " + path);
		try {
			for (int i = 1; i < lines.length; i++) {
				String[] f = lines[i].substring(5).split(";;", -1);
				if (!lines[i].startsWith("USER=") || f.length != 7 || checkName(f[0]) != null || !f[1].matches("[0-9A-F]{8}"))
					throw new IllegalArgumentException();
				Device.User u = new Device.User(f[0], f[1], Integer.parseInt(f[2]));
				u.method = f[3];
				u.attributes = f[4];
				if (isPassword(u.mechanism))
					u.password = f[6];
				else
					u.publicKey = KeyFile.encode(KeyFile.decode(f[5]));
				if (u.mechanism < 0 || u.mechanism >= Device.MECHANISMS.length || (u.password != null && u.password.indexOf(':') == -1))
					throw new IllegalArgumentException();
				users.add(u);
			}
		} catch (RuntimeException | GeneralSecurityException e) {
			return Device.error("B0860029", "backup file corrupt: " + path);
		}
		if (users.isEmpty())
			return Device.error("B0860029", "backup file holds no users: " + path);
		return "";
	}

	/** "" if the token (key file with its password, or PIN-pad token) holds the private key of the encoded public key */
	static String proves(String token, String pwd, String publicKey) {
		try {
			PublicKey pub = KeyFile.decode(publicKey);
			if (token != null && token.startsWith(":cs2:")) {
				KeyPair kp = Cards.userKey(token);
				if (kp != null && KeyFile.proves(kp.getPrivate(), pub))
					return "";
			} else {
				String text;
				try {
					text = KeyFile.read(token);
				} catch (IOException e) {
					return Device.error("B0830041", "cannot read keyfile " + token);
				}
				PrivateKey prv;
				try {
					prv = KeyFile.privateKey(text, pwd);
				} catch (GeneralSecurityException e) {
					return Device.error("B0830044", "wrong password for keyfile " + token);
				}
				if (KeyFile.proves(prv, pub))
					return "";
			}
		} catch (GeneralSecurityException e) {
		}
		return Device.error("B0860021", "authentication failed: signature does not verify");
	}

	/** Ends a login attempt with its reply: logs the user in (or, with flag 1, in an extra session) on success */
	static String login(Device d, String name, String mechanism, int flag, String reply) {
		if (reply.isEmpty()) {
			if (flag == 1)
				proven.put(d, name);
			else
				d.logins.add(name);
		}
		d.audit(reply.isEmpty() ? Device.EV_LOGIN : Device.EV_LOGIN | Device.EV_LOGIN_FAILED, name,
				"Login " + mechanism, Device.rc(reply));
		return reply;
	}

	public static byte[] CSListUser() {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection().getBytes(StandardCharsets.US_ASCII);
			StringBuilder sb = new StringBuilder();
			for (Device.User u : d.users.values())
				sb.append(u.name).append(";;").append(u.mask).append(";;").append(Device.MECHANISMS[u.mechanism]).append(";;")
						.append(u.method).append(";;").append(u.attributes.isEmpty() ? " " : u.attributes).append(";;");
			return sb.toString().getBytes(StandardCharsets.US_ASCII);
		}
	}

	public static String CSAddUser(int nameLength, String strUserName, String strToken, String strPermMask, int attributesLength, String strAttributes, int mechanism) {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			String reply = d.deny("20000000");
			if (reply == null)
				reply = checkName(strUserName);
			if (reply == null && d.users.containsKey(strUserName))
				reply = Device.error("B0860023", "user " + strUserName + " already exists");
			if (reply == null && (strPermMask == null || !strPermMask.matches("[0-9A-Fa-f]{8}")))
				reply = Device.error("B0860024", "invalid permission mask " + strPermMask);
			String attributes = strAttributes == null ? "" : strAttributes.trim();
			if (reply == null && (!isText(attributes) || attributes.contains(";;")))
				reply = Device.error("B0860025", "invalid attributes");
			if (reply == null && (mechanism < 0 || mechanism >= Device.MECHANISMS.length))
				reply = Device.error("B0860026", "invalid mechanism " + mechanism);
			if (reply == null) {
				Device.User u = new Device.User(strUserName, strPermMask.toUpperCase(), mechanism);
				u.attributes = attributes;
				reply = setToken(u, strToken);
				if (reply.isEmpty())
					d.users.put(u.name, u);
			}
			d.audit(Device.EV_USER, d.who(), "Add User " + strUserName, Device.rc(reply));
			return reply;
		}
	}

	public static String CSDelUser(String strUserName_DelUser) {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			String reply = d.deny("20000000");
			if (reply == null && !d.users.containsKey(strUserName_DelUser))
				reply = Device.error("B0860022", "user " + strUserName_DelUser + " not found");
			if (reply == null && d.users.size() == 1)
				reply = Device.error("B0860030", "cannot delete the last user");
			if (reply == null) {
				d.users.remove(strUserName_DelUser);
				d.logins.remove(strUserName_DelUser);
				reply = "";
			}
			d.audit(Device.EV_USER, d.who(), "Delete User " + strUserName_DelUser, Device.rc(reply));
			return reply;
		}
	}

	public static String CSChangeUser(int nameLength, String strUserName, String strToken, int mechanism) {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			Device.User u = d.users.get(strUserName);
			String reply = null;
			if (u == null)
				reply = Device.error("B0860022", "user " + strUserName + " not found");
			// a user manager changes any user; a user only the own token, once proven or logged in
			else if (!d.logins.contains(u.name) && !u.name.equals(proven.get(d)))
				reply = d.deny("20000000");
			if (reply == null && isPassword(u.mechanism) != isPassword(mechanism))
				reply = Device.error("B0860026", "mechanism " + mechanism + " does not fit user " + strUserName);
			if (reply == null) {
				Device.User changed = new Device.User(u.name, u.mask, u.mechanism);
				reply = setToken(changed, strToken);
				if (reply.isEmpty()) {
					u.publicKey = changed.publicKey;
					u.password = changed.password;
					proven.remove(d);
				}
			}
			d.audit(Device.EV_USER, d.who(), "Change User " + strUserName, Device.rc(reply));
			return reply;
		}
	}

	public static String CSBackupUser(String strFileName, int flags) {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			String reply = d.deny("20000000");
			if (reply == null) {
				StringBuilder sb = new StringBuilder(BACKUP).append(" ").append(d.serial).append("\n");
				for (Device.User u : d.users.values())
					sb.append("USER=").append(u.name).append(";;").append(u.mask).append(";;").append(u.mechanism)
							.append(";;").append(u.method).append(";;").append(u.attributes).append(";;")
							.append(u.publicKey == null ? "-" : u.publicKey).append(";;")
							.append(u.password == null ? "-" : u.password).append("\n");
				try {
					Files.write(Paths.get(strFileName), sb.toString().getBytes(StandardCharsets.US_ASCII));
					reply = "";
				} catch (Exception e) {
					reply = Device.error("B0860027", "cannot write " + strFileName);
				}
			}
			d.audit(Device.EV_USER, d.who(), "Backup User", Device.rc(reply));
			return reply;
		}
	}

	/** Restore modes 0: add new users only, 1: add and overwrite, 2: replace all users */
	public static String CSRestoreUser(String strFileName, int mode) {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			String reply = d.deny("20000000");
			if (reply == null && (mode < 0 || mode > 2))
				reply = Device.error("B0860028", "invalid restore mode " + mode);
			List<Device.User> restored = new ArrayList<Device.User>();
			if (reply == null)
				reply = readBackup(strFileName, restored);
			if (reply.isEmpty()) {
				if (mode == 2)
					d.users.clear();
				for (Device.User u : restored)
					if (mode != 0 || !d.users.containsKey(u.name))
						d.users.put(u.name, u);
				d.logins.retainAll(d.users.keySet());
			}
			d.audit(Device.EV_USER, d.who(), "Restore User mode " + mode, Device.rc(reply));
			return reply;
		}
	}

	public static String CSShowAuthState() {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			StringBuilder sb = new StringBuilder(d.loginMask());
			if (!d.logins.isEmpty())
				sb.append("\n");
			for (String name : d.logins)
				sb.append(name).append(";;");
			return sb.toString();
		}
	}

	public static String CSSMLoginHMACPwd(String strUserName, String strPwd, int flag) {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			Device.User u = d.users.get(strUserName);
			String reply = "";
			if (u == null || !matches(u.password, strPwd))
				reply = Device.error("B0860021", "authentication failed: wrong user name or password");
			return login(d, strUserName, u == null ? "Password" : Device.MECHANISMS[u.mechanism], flag, reply);
		}
	}

	public static String CSSMUserLoginEx(String strUserName, String strPrvKeyName, String strKeyPwd, int mechanism, int flag) {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			Device.User u = d.users.get(strUserName);
			String reply;
			if (u == null || u.publicKey == null)
				reply = Device.error("B0860021", "authentication failed: no signature user " + strUserName);
			else
				reply = proves(strPrvKeyName, strKeyPwd, u.publicKey);
			return login(d, strUserName, Device.MECHANISMS[mechanism == 5 ? 5 : 0], flag, reply);
		}
	}

	public static String CSSMLogoff() {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			for (String name : d.logins)
				d.audit(Device.EV_LOGIN, name, "Logoff", "0");
			d.logins.clear();
			proven.remove(d);
			return "";
		}
	}
}
