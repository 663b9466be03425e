package csstub;

/**
 * Stand-in for the Master Backup Key: its shares on smartcards and in .mks files, and the MBKs of a device, behind the CryptoServer Java API (cat.CSJApi).
 */
public class Mbk {

	public static String CSMBKChgPIN(String strUserName, String strSCPIN, String strSCNewPIN) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSMBKSCInfoEx(String strPwd, String strCardType) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSMBKGenKeyRemote(String strCardType, int nSC_Slot, int numberOfConfigurationKeys, int blocking, int keylength, int ecparamLengthInBits) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSMBKImpKeyRemote(int list, int nSC_Slot, int retries) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSMBKWriteSCShare(String strPIN, String strPwd, String strCardType, int blocking, int nSC_Slot, int retries) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSMBKReadSCShare(String strLabelPIN, String strPwd, String strCardType, int nSC_Slot, int keyType_File) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSMBKWriteFileShare(String strFileName, String strFilePIN, int blocking, int nSC_Slot) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSMBKReadFileShare(String strPIN, String strFile, int nSC_Slot, int keyType_File) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSMBKShareBackup(int type, String strPIN, String strPwd, String strUser, int nSC_Slot, int quorum, String strFile, String strPID1, String strPID2, String strPID3) {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSMBKListKeys() {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}

	public static String CSMBKKillStructures() {
		synchronized (Device.class) {
			return Device.error("B0830006", "function not found");
		}
	}
}
