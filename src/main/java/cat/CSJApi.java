package cat;

/**
 * Interface to cat.dll, for using the CSJApi within Java.
 */
public class CSJApi{
    // Load CAT Dll
    // cat.dll contains the CSJApi;
    static {
        try{
            if (CAT.b_DEBUG) {
                System.load("L:/cs2/JavaGUI/CAT/prj_9/cat.dll");
            } else {
                new CSJApiLoader().loadLibrary("cat");
            }
        } catch(Exception e){
            System.err.println(e);
            System.loadLibrary("cat");    
        }
        CSRegisterMessageCallback(new MessageCallback() {
            public void print(String message) {}
        });
    }

    public static native String CSOpen(String strCSAddr);
    public static native int    CSOpenBL(String strCSAddr);

    public static native void   CSClose();
    public static native int    CSGetModel();
    public static native String CSRestart(String pwd);
    public static native String CSGetBattStateEx();
    public static native String CSGetState();
    public static native String CSGetBootLog();

    public static native String CSGetAuditLog(String pwd);
    public static native String CSClearAuditLog();
    public static native String CSSetAuditConfig(int enabled, int size, int interval, int method);
    public static native String CSGetAuditConfig();

    public static native String CSGetInfo();
    public static native String CSListModulesActive();
    public static native String CSListFiles();
	public static native String CSGetTime();
	public static native String CSSetTime(String strDateTime);

    public static native String CSLoadPkg(String strFileName, String pwd,
            int package_To_Load, String strToken);
    public static native String CSLoadFwDecKey(String strPackageName,
            String strKeyPath);
    public static native byte[] CSListUser();
    public static native String CSAddUser(int list, 
            String strUserName, String strOldPassword, String strPassword, 
            int numberOfFailedLoginsAllowed, String strPublicKey, int flag);
    public static native String CSDelUser(String strUserName_DelUser);
    public static native String CSChangeUser(int list, String strUserName,
            String strPassword, int numberOfFailedLoginsAllowed);
    public static native String CSGenKeyFile(String strKeyType, int keylength,
            int pad_algtyp, String strKeyFileName, String strPwd);
    public static native String CSKeyToSC(String strKeyFileName,
            String strPwd, String strLabel, int nSC_Slot);
    public static native String CSGenAdminSmartCard(String strPwd_SC,
            int nSC_Slot, int numberOfConfigurationKeys, String strCardLabel, 
            int keylength);
    public static native String CSGenKeyOnSmartCard(String strPwd_SC,
            int nSC_Slot, int keylength, String strCardLabel);
    public static native String CSRSABackupToSmartCard(String strPwd, int nSC_Slot);
    public static native String CSECBackupToSmartCard(String strPwd, int nSC_Slot);
    public static native String CSBLClear(String pwd, int clear_state);
    public static native String CSBLResetAlarm(String pwd);
    public static native boolean CSLANNeedsPassword();
    public static native String CSChangePIN(String strPINFile);
    public static native String CSChangePwd(String strOldPassword,
            int nSC_Slot, String strNewPassword, String strLabel);
    public static native String CSGetCardInfo(String strCardType);
    public static native String CSCopyBackupSC(String strPwd);
    public static native String CSGetMsg();
    public static native String SetTimeout(int iprocTimeOutSeconds);
    public static native String CSBackupUser(String strFileName, int pad_algtyp);
    public static native String CSRestoreUser(String strFileName, int pad_algtyp);
    public static native String CSShowAuthState();
    public static native String CSSMLoginHMACPwd(String strUserName,
            String strPwd, int pad_algtyp);
    public static native String CSSMUserLoginEx(String strUserName,
            String strPrvKeyName, String strKeyPwd, int pad_algtyp, int nSC_Slot);
    public static native String CSSMLoginRSASC(String strPwd, int nSC_Slot);
    public static native String CSSMLogoff();
    public static native String CSMBKChgPIN(String strUserName, 
            String strSCPIN, String strSCNewPIN);
    public static native String CSMBKSCInfoEx(String strPwd,
            String strCardType);
    public static native String CSMBKGenKeyRemote(String strCardType,
            int nSC_Slot, int numberOfConfigurationKeys, int blocking,
            int keylength, int ecparamLengthInBits);
    public static native String CSMBKImpKeyRemote(int list, int nSC_Slot,
            int retries);
    public static native String CSMBKWriteSCShare(String strPIN, String strPwd,
            String strCardType, int blocking, int nSC_Slot, int retries);
    public static native String CSMBKReadSCShare(String strLabelPIN,
            String strPwd, String strCardType, int nSC_Slot, int keyType_File);

    public static native String CSMBKWriteFileShare(String strFileName,
            String strFilePIN, int blocking, int nSC_Slot);
    public static native String CSMBKReadFileShare(String strPIN, String strFile,
            int nSC_Slot, int keyType_File);
    public static native String CSMBKShareBackup(int type, String strPIN,
            String strPwd, String strUser, int nSC_Slot, int quorum,
            String strFile, String strPID1, String strPID2, String strPID3);

    public static native String CSMBKListKeys();
    public static native String CSMBKKillStructures();
    public static native String CSNTPGetConfig();
    public static native String CSNTPActivation(int enable);
    public static native String CSNTPSetConfig(long timeout, long cycletime);
    public static native String CSExpDatabase(String pathname, String pw);
    public static native String CSImpDatabase(String pathname);

    public interface MessageCallback {
        public void print(String msg);
    }
    public static native void CSRegisterMessageCallback (MessageCallback mc);
}
