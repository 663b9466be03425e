package csstub;

import java.security.KeyPair;

/**
 * Stand-in for the PIN pads and the smartcards in their readers, behind the CryptoServer Java API (cat.CSJApi).
 */
public class Cards {

	/** The user key on the card in the reader the PIN-pad token names, null if the card holds none */
	static KeyPair userKey(String token) {
		return null;
	}

	public static String CSKeyToSC(String strKeyFileName, String strPwd, String strLabel, int nSC_Slot) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSGenAdminSmartCard(String strPwd_SC, int nSC_Slot, int numberOfConfigurationKeys, String strCardLabel, int keylength) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSGenKeyOnSmartCard(String strPwd_SC, int nSC_Slot, int keylength, String strCardLabel) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSRSABackupToSmartCard(String strPwd, int nSC_Slot) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSECBackupToSmartCard(String strPwd, int nSC_Slot) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSChangePIN(String strPINFile) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSGetCardInfo(String strCardType) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSCopyBackupSC(String strPwd) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSSMLoginRSASC(String strPwd, int nSC_Slot) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}
}
