package csstub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Stand-in for the users, logins and login state of a device, behind the CryptoServer Java API (cat.CSJApi).
 */
public class Users {

	// the user proven by the last login in an extra session (flag 1), which leaves the login state as it is
	static String proven = null;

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
				proven = name;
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

	public static String CSAddUser(int list, String strUserName, String strOldPassword, String strPassword, int numberOfFailedLoginsAllowed, String strPublicKey, int flag) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSDelUser(String strUserName_DelUser) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSChangeUser(int list, String strUserName, String strPassword, int numberOfFailedLoginsAllowed) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSBackupUser(String strFileName, int pad_algtyp) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSRestoreUser(String strFileName, int pad_algtyp) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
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

	public static String CSSMLoginHMACPwd(String strUserName, String strPwd, int pad_algtyp) {
		synchronized (Device.class) {
			Device d = Device.current;
			if (d == null)
				return Device.noConnection();
			Device.User u = d.users.get(strUserName);
			String reply = "";
			if (u == null || u.password == null || !u.password.equals(strPwd))
				reply = Device.error("B0860021", "authentication failed: wrong user name or password");
			return login(d, strUserName, u == null ? "Password" : Device.MECHANISMS[u.mechanism], pad_algtyp, reply);
		}
	}

	public static String CSSMUserLoginEx(String strUserName, String strPrvKeyName, String strKeyPwd, int pad_algtyp, int nSC_Slot) {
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
			return login(d, strUserName, Device.MECHANISMS[pad_algtyp == 5 ? 5 : 0], nSC_Slot, reply);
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
			proven = null;
			return "";
		}
	}
}
