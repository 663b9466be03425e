/*
 * Declares the static native entry points into the device administration library, and its static
 * initializer loads that library once, when the class is first used. Every method runs in native
 * code. Most return a reply string, which callers in this program treat as an error when it begins
 * with "Error" and as success when it is empty. The library must be loaded before any native
 * method is bound, so loading happens in the static block and not on demand.
 */
package cat;

/**
 * Interface to cat.dll, for using the CSJApi within Java.
 */
public class CSJApi{
    // Load CAT Dll
    // cat.dll contains the CSJApi;
    static {
        // In debug mode a fixed file path is loaded directly; otherwise CSJApiLoader extracts the
        // platform build from the jar. An Exception from either path is printed, and the library
        // is then looked up by name on java.library.path. Link failures are Errors, not
        // Exceptions, so this handler does not catch them.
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
        // The registered callback ignores every message passed to print; CSThread reads status
        // text by polling CSGetMsg instead.
        CSRegisterMessageCallback(new MessageCallback() {
            public void print(String message) {}
        });
    }

    /**
     * CSOpen signals failure with a reply that starts with "Error", while CSOpenBL returns an int
     * status.
     */
    public static native String CSOpen(String strCSAddr);
    public static native int    CSOpenBL(String strCSAddr);

    public static native void   CSClose();
    public static native int    CSGetModel();
    public static native String CSRestart(String pwd);
    public static native String CSGetBattStateEx();
    public static native String CSGetState();
    public static native String CSGetBootLog();

    public static native String CSGetAuditLog(String strFileName);
    public static native String CSClearAuditLog();
    public static native String CSSetAuditConfig(int numberOfFiles, int size, int rotate, int eventMask);
    public static native String CSGetAuditConfig();

    public static native String CSGetInfo();
    public static native String CSListModulesActive();
    public static native String CSListFiles();
	public static native String CSGetTime();
	public static native String CSSetTime(String strDateTime);

    public static native String CSLoadPkg(String strFileName, String strLicenseFile,
            int flags, String pwd);
    public static native String CSLoadFwDecKey(String strToken,
            String strPwd);
    /**
     * Returns raw bytes rather than a string, so the caller decodes the user list itself.
     */
    public static native byte[] CSListUser();
    public static native String CSAddUser(int nameLength, 
            String strUserName, String strToken, String strPermMask, 
            int attributesLength, String strAttributes, int mechanism);
    public static native String CSDelUser(String strUserName_DelUser);
    public static native String CSChangeUser(int nameLength, String strUserName,
            String strToken, int mechanism);
    public static native String CSGenKeyFile(String strKeyFileName, int keyType,
            int keylength, String strOwner, String strPwd);
    public static native String CSKeyToSC(String strKeyFileName,
            String strPwd, String strToken, int keyType);
    public static native String CSGenAdminSmartCard(String strToken,
            int keyType, int keylength, String strCardLabel, 
            int numberOfBackups);
    public static native String CSGenKeyOnSmartCard(String strToken,
            int keyType, int keylength, String strCardLabel);
    public static native String CSRSABackupToSmartCard(String strToken, int overwrite);
    public static native String CSECBackupToSmartCard(String strToken, int overwrite);
    /**
     * CSThread passes CAT.clear_state here unchanged. Its messages treat the value 2 as a clear to
     * factory setting and any other value as deleting both data and firmware.
     */
    public static native String CSBLClear(String pwd, int clear_state);
    public static native String CSBLResetAlarm(String pwd);
    /**
     * CSThread calls this before CSBLClear and CSBLResetAlarm to decide whether to prompt for a
     * password. It passes null when no password is needed or when the user enters an empty one.
     */
    public static native boolean CSLANNeedsPassword();
    public static native String CSChangePIN(String strToken);
    public static native String CSChangePwd(String strKeyFileName,
            int keyType, String strOldPassword, String strNewPassword);
    public static native String CSGetCardInfo(String strToken);
    public static native String CSCopyBackupSC(String strToken);
    /**
     * Returns all message text gathered so far; CSThread polls it repeatedly and displays only the
     * part that is new since the previous poll.
     */
    public static native String CSGetMsg();
    /**
     * Takes milliseconds. CSThread raises it to the configured connection timeout only around
     * CSOpen, then sets it back to its work timeout.
     */
    public static native String SetTimeout(int timeoutMsec);
    public static native String CSBackupUser(String strFileName, int flags);
    public static native String CSRestoreUser(String strFileName, int mode);
    public static native String CSShowAuthState();
    public static native String CSSMLoginHMACPwd(String strUserName,
            String strPwd, int flag);
    public static native String CSSMUserLoginEx(String strUserName,
            String strPrvKeyName, String strKeyPwd, int mechanism, int flag);
    public static native String CSSMLoginRSASC(String strUserName, int flag);
    public static native String CSSMLogoff();
    public static native String CSMBKChgPIN(String strToken, 
            String strSCPIN, String strSCNewPIN);
    public static native String CSMBKSCInfoEx(String strToken,
            String strCardType);
    public static native String CSMBKGenKeyRemote(String strKeyName,
            int algorithm, int m, int n,
            int slot, int directImport);
    public static native String CSMBKImpKeyRemote(int algorithm, int m,
            int slot);
    public static native String CSMBKWriteSCShare(String strToken, String strDispText,
            String strPIN, int algorithm, int i, int n);
    public static native String CSMBKReadSCShare(String strToken,
            String strDispText, String strPIN, int algorithm, int i);

    public static native String CSMBKWriteFileShare(String strFileName,
            String strPwd, int i, int n);
    public static native String CSMBKReadFileShare(String strFileName, String strPwd,
            int i, int m);
    public static native String CSMBKShareBackup(int sourceType, String strSource,
            String strSourcePwd, String strSourcePIN, int sourceKeyType, int destType,
            String strDest, String strDestPwd, String strDestPIN, String strDispText);

    public static native String CSMBKListKeys();
    public static native String CSMBKKillStructures();
    public static native String CSNTPGetConfig();
    public static native String CSNTPActivation(int enable);
    public static native String CSNTPSetConfig(long maxTimePerDay, long maxTimePerOp);
    public static native String CSExpDatabase(String strDir, String strDBName);
    public static native String CSImpDatabase(String pathname);

    /**
     * Implemented in Java and handed to CSRegisterMessageCallback; print receives message text
     * from the native side.
     */
    public interface MessageCallback {
        public void print(String msg);
    }
    public static native void CSRegisterMessageCallback (MessageCallback mc);
}
