package csstub;

/**
 * Stand-in for the users, logins and login state of a device, behind the CryptoServer Java API (cat.CSJApi).
 */
public class Users {

	public static byte[] CSListUser() {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found").getBytes();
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
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSSMUserLoginEx(String strUserName, String strPrvKeyName, String strKeyPwd, int pad_algtyp, int nSC_Slot) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSSMLogoff() {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}
}
