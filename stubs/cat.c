/*
 * Stand-in for the CryptoServer Java API library "cat" (libcat.so), whose native code cannot be had here.
 * Each native of cat.CSJApi only forwards to the static Java method of the same name and signature in the
 * stand-in's package csstub (stubs/java/csstub), which plays the CryptoServer devices, PIN pads and smartcards.
 * Generated from the declarations of CSJApi.java; no logic lives here.
 */
#include <jni.h>

/* calls the static method NAME of csstub.CLS with the JNI signature SIG */
#define FORWARD(TYPE, CLS, NAME, SIG, ...) \
	(*env)->CallStatic##TYPE##Method(env, (*env)->FindClass(env, "csstub/" #CLS), \
		(*env)->GetStaticMethodID(env, (*env)->FindClass(env, "csstub/" #CLS), NAME, SIG), ##__VA_ARGS__)

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSOpen(JNIEnv *env, jclass self, jstring strCSAddr)
{
	return (jstring)FORWARD(Object, Device, "CSOpen", "(Ljava/lang/String;)Ljava/lang/String;", strCSAddr);
}

JNIEXPORT jint JNICALL Java_cat_CSJApi_CSOpenBL(JNIEnv *env, jclass self, jstring strCSAddr)
{
	return FORWARD(Int, Device, "CSOpenBL", "(Ljava/lang/String;)I", strCSAddr);
}

JNIEXPORT void JNICALL Java_cat_CSJApi_CSClose(JNIEnv *env, jclass self)
{
	FORWARD(Void, Device, "CSClose", "()V");
}

JNIEXPORT jint JNICALL Java_cat_CSJApi_CSGetModel(JNIEnv *env, jclass self)
{
	return FORWARD(Int, Device, "CSGetModel", "()I");
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSRestart(JNIEnv *env, jclass self, jstring pwd)
{
	return (jstring)FORWARD(Object, Status, "CSRestart", "(Ljava/lang/String;)Ljava/lang/String;", pwd);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSGetBattStateEx(JNIEnv *env, jclass self)
{
	return (jstring)FORWARD(Object, Device, "CSGetBattStateEx", "()Ljava/lang/String;");
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSGetState(JNIEnv *env, jclass self)
{
	return (jstring)FORWARD(Object, Device, "CSGetState", "()Ljava/lang/String;");
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSGetBootLog(JNIEnv *env, jclass self)
{
	return (jstring)FORWARD(Object, Status, "CSGetBootLog", "()Ljava/lang/String;");
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSGetAuditLog(JNIEnv *env, jclass self, jstring pwd)
{
	return (jstring)FORWARD(Object, Audit, "CSGetAuditLog", "(Ljava/lang/String;)Ljava/lang/String;", pwd);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSClearAuditLog(JNIEnv *env, jclass self)
{
	return (jstring)FORWARD(Object, Audit, "CSClearAuditLog", "()Ljava/lang/String;");
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSSetAuditConfig(JNIEnv *env, jclass self, jint enabled, jint size, jint interval, jint method)
{
	return (jstring)FORWARD(Object, Audit, "CSSetAuditConfig", "(IIII)Ljava/lang/String;", enabled, size, interval, method);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSGetAuditConfig(JNIEnv *env, jclass self)
{
	return (jstring)FORWARD(Object, Audit, "CSGetAuditConfig", "()Ljava/lang/String;");
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSGetInfo(JNIEnv *env, jclass self)
{
	return (jstring)FORWARD(Object, Status, "CSGetInfo", "()Ljava/lang/String;");
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSListModulesActive(JNIEnv *env, jclass self)
{
	return (jstring)FORWARD(Object, Status, "CSListModulesActive", "()Ljava/lang/String;");
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSListFiles(JNIEnv *env, jclass self)
{
	return (jstring)FORWARD(Object, Device, "CSListFiles", "()Ljava/lang/String;");
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSGetTime(JNIEnv *env, jclass self)
{
	return (jstring)FORWARD(Object, Clock, "CSGetTime", "()Ljava/lang/String;");
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSSetTime(JNIEnv *env, jclass self, jstring strDateTime)
{
	return (jstring)FORWARD(Object, Clock, "CSSetTime", "(Ljava/lang/String;)Ljava/lang/String;", strDateTime);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSLoadPkg(JNIEnv *env, jclass self, jstring strFileName, jstring pwd, jint package_To_Load, jstring strToken)
{
	return (jstring)FORWARD(Object, Firmware, "CSLoadPkg", "(Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;)Ljava/lang/String;", strFileName, pwd, package_To_Load, strToken);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSLoadFwDecKey(JNIEnv *env, jclass self, jstring strPackageName, jstring strKeyPath)
{
	return (jstring)FORWARD(Object, Firmware, "CSLoadFwDecKey", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", strPackageName, strKeyPath);
}

JNIEXPORT jbyteArray JNICALL Java_cat_CSJApi_CSListUser(JNIEnv *env, jclass self)
{
	return (jbyteArray)FORWARD(Object, Users, "CSListUser", "()[B");
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSAddUser(JNIEnv *env, jclass self, jint list, jstring strUserName, jstring strOldPassword, jstring strPassword, jint numberOfFailedLoginsAllowed, jstring strPublicKey, jint flag)
{
	return (jstring)FORWARD(Object, Users, "CSAddUser", "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;I)Ljava/lang/String;", list, strUserName, strOldPassword, strPassword, numberOfFailedLoginsAllowed, strPublicKey, flag);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSDelUser(JNIEnv *env, jclass self, jstring strUserName_DelUser)
{
	return (jstring)FORWARD(Object, Users, "CSDelUser", "(Ljava/lang/String;)Ljava/lang/String;", strUserName_DelUser);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSChangeUser(JNIEnv *env, jclass self, jint list, jstring strUserName, jstring strPassword, jint numberOfFailedLoginsAllowed)
{
	return (jstring)FORWARD(Object, Users, "CSChangeUser", "(ILjava/lang/String;Ljava/lang/String;I)Ljava/lang/String;", list, strUserName, strPassword, numberOfFailedLoginsAllowed);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSGenKeyFile(JNIEnv *env, jclass self, jstring strKeyType, jint keylength, jint pad_algtyp, jstring strKeyFileName, jstring strPwd)
{
	return (jstring)FORWARD(Object, KeyFile, "CSGenKeyFile", "(Ljava/lang/String;IILjava/lang/String;Ljava/lang/String;)Ljava/lang/String;", strKeyType, keylength, pad_algtyp, strKeyFileName, strPwd);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSKeyToSC(JNIEnv *env, jclass self, jstring strKeyFileName, jstring strPwd, jstring strLabel, jint nSC_Slot)
{
	return (jstring)FORWARD(Object, Cards, "CSKeyToSC", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)Ljava/lang/String;", strKeyFileName, strPwd, strLabel, nSC_Slot);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSGenAdminSmartCard(JNIEnv *env, jclass self, jstring strPwd_SC, jint nSC_Slot, jint numberOfConfigurationKeys, jstring strCardLabel, jint keylength)
{
	return (jstring)FORWARD(Object, Cards, "CSGenAdminSmartCard", "(Ljava/lang/String;IILjava/lang/String;I)Ljava/lang/String;", strPwd_SC, nSC_Slot, numberOfConfigurationKeys, strCardLabel, keylength);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSGenKeyOnSmartCard(JNIEnv *env, jclass self, jstring strPwd_SC, jint nSC_Slot, jint keylength, jstring strCardLabel)
{
	return (jstring)FORWARD(Object, Cards, "CSGenKeyOnSmartCard", "(Ljava/lang/String;IILjava/lang/String;)Ljava/lang/String;", strPwd_SC, nSC_Slot, keylength, strCardLabel);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSRSABackupToSmartCard(JNIEnv *env, jclass self, jstring strPwd, jint nSC_Slot)
{
	return (jstring)FORWARD(Object, Cards, "CSRSABackupToSmartCard", "(Ljava/lang/String;I)Ljava/lang/String;", strPwd, nSC_Slot);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSECBackupToSmartCard(JNIEnv *env, jclass self, jstring strPwd, jint nSC_Slot)
{
	return (jstring)FORWARD(Object, Cards, "CSECBackupToSmartCard", "(Ljava/lang/String;I)Ljava/lang/String;", strPwd, nSC_Slot);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSBLClear(JNIEnv *env, jclass self, jstring pwd, jint clear_state)
{
	return (jstring)FORWARD(Object, Status, "CSBLClear", "(Ljava/lang/String;I)Ljava/lang/String;", pwd, clear_state);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSBLResetAlarm(JNIEnv *env, jclass self, jstring pwd)
{
	return (jstring)FORWARD(Object, Status, "CSBLResetAlarm", "(Ljava/lang/String;)Ljava/lang/String;", pwd);
}

JNIEXPORT jboolean JNICALL Java_cat_CSJApi_CSLANNeedsPassword(JNIEnv *env, jclass self)
{
	return FORWARD(Boolean, Status, "CSLANNeedsPassword", "()Z");
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSChangePIN(JNIEnv *env, jclass self, jstring strPINFile)
{
	return (jstring)FORWARD(Object, Cards, "CSChangePIN", "(Ljava/lang/String;)Ljava/lang/String;", strPINFile);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSChangePwd(JNIEnv *env, jclass self, jstring strOldPassword, jint nSC_Slot, jstring strNewPassword, jstring strLabel)
{
	return (jstring)FORWARD(Object, KeyFile, "CSChangePwd", "(Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;)Ljava/lang/String;", strOldPassword, nSC_Slot, strNewPassword, strLabel);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSGetCardInfo(JNIEnv *env, jclass self, jstring strCardType)
{
	return (jstring)FORWARD(Object, Cards, "CSGetCardInfo", "(Ljava/lang/String;)Ljava/lang/String;", strCardType);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSCopyBackupSC(JNIEnv *env, jclass self, jstring strPwd)
{
	return (jstring)FORWARD(Object, Cards, "CSCopyBackupSC", "(Ljava/lang/String;)Ljava/lang/String;", strPwd);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSGetMsg(JNIEnv *env, jclass self)
{
	return (jstring)FORWARD(Object, Firmware, "CSGetMsg", "()Ljava/lang/String;");
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_SetTimeout(JNIEnv *env, jclass self, jint iprocTimeOutSeconds)
{
	return (jstring)FORWARD(Object, Device, "SetTimeout", "(I)Ljava/lang/String;", iprocTimeOutSeconds);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSBackupUser(JNIEnv *env, jclass self, jstring strFileName, jint pad_algtyp)
{
	return (jstring)FORWARD(Object, Users, "CSBackupUser", "(Ljava/lang/String;I)Ljava/lang/String;", strFileName, pad_algtyp);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSRestoreUser(JNIEnv *env, jclass self, jstring strFileName, jint pad_algtyp)
{
	return (jstring)FORWARD(Object, Users, "CSRestoreUser", "(Ljava/lang/String;I)Ljava/lang/String;", strFileName, pad_algtyp);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSShowAuthState(JNIEnv *env, jclass self)
{
	return (jstring)FORWARD(Object, Users, "CSShowAuthState", "()Ljava/lang/String;");
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSSMLoginHMACPwd(JNIEnv *env, jclass self, jstring strUserName, jstring strPwd, jint pad_algtyp)
{
	return (jstring)FORWARD(Object, Users, "CSSMLoginHMACPwd", "(Ljava/lang/String;Ljava/lang/String;I)Ljava/lang/String;", strUserName, strPwd, pad_algtyp);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSSMUserLoginEx(JNIEnv *env, jclass self, jstring strUserName, jstring strPrvKeyName, jstring strKeyPwd, jint pad_algtyp, jint nSC_Slot)
{
	return (jstring)FORWARD(Object, Users, "CSSMUserLoginEx", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;II)Ljava/lang/String;", strUserName, strPrvKeyName, strKeyPwd, pad_algtyp, nSC_Slot);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSSMLoginRSASC(JNIEnv *env, jclass self, jstring strPwd, jint nSC_Slot)
{
	return (jstring)FORWARD(Object, Cards, "CSSMLoginRSASC", "(Ljava/lang/String;I)Ljava/lang/String;", strPwd, nSC_Slot);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSSMLogoff(JNIEnv *env, jclass self)
{
	return (jstring)FORWARD(Object, Users, "CSSMLogoff", "()Ljava/lang/String;");
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSMBKChgPIN(JNIEnv *env, jclass self, jstring strUserName, jstring strSCPIN, jstring strSCNewPIN)
{
	return (jstring)FORWARD(Object, Mbk, "CSMBKChgPIN", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", strUserName, strSCPIN, strSCNewPIN);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSMBKSCInfoEx(JNIEnv *env, jclass self, jstring strPwd, jstring strCardType)
{
	return (jstring)FORWARD(Object, Mbk, "CSMBKSCInfoEx", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", strPwd, strCardType);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSMBKGenKeyRemote(JNIEnv *env, jclass self, jstring strCardType, jint nSC_Slot, jint numberOfConfigurationKeys, jint blocking, jint keylength, jint ecparamLengthInBits)
{
	return (jstring)FORWARD(Object, Mbk, "CSMBKGenKeyRemote", "(Ljava/lang/String;IIIII)Ljava/lang/String;", strCardType, nSC_Slot, numberOfConfigurationKeys, blocking, keylength, ecparamLengthInBits);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSMBKImpKeyRemote(JNIEnv *env, jclass self, jint list, jint nSC_Slot, jint retries)
{
	return (jstring)FORWARD(Object, Mbk, "CSMBKImpKeyRemote", "(III)Ljava/lang/String;", list, nSC_Slot, retries);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSMBKWriteSCShare(JNIEnv *env, jclass self, jstring strPIN, jstring strPwd, jstring strCardType, jint blocking, jint nSC_Slot, jint retries)
{
	return (jstring)FORWARD(Object, Mbk, "CSMBKWriteSCShare", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;III)Ljava/lang/String;", strPIN, strPwd, strCardType, blocking, nSC_Slot, retries);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSMBKReadSCShare(JNIEnv *env, jclass self, jstring strLabelPIN, jstring strPwd, jstring strCardType, jint nSC_Slot, jint keyType_File)
{
	return (jstring)FORWARD(Object, Mbk, "CSMBKReadSCShare", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;II)Ljava/lang/String;", strLabelPIN, strPwd, strCardType, nSC_Slot, keyType_File);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSMBKWriteFileShare(JNIEnv *env, jclass self, jstring strFileName, jstring strFilePIN, jint blocking, jint nSC_Slot)
{
	return (jstring)FORWARD(Object, Mbk, "CSMBKWriteFileShare", "(Ljava/lang/String;Ljava/lang/String;II)Ljava/lang/String;", strFileName, strFilePIN, blocking, nSC_Slot);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSMBKReadFileShare(JNIEnv *env, jclass self, jstring strPIN, jstring strFile, jint nSC_Slot, jint keyType_File)
{
	return (jstring)FORWARD(Object, Mbk, "CSMBKReadFileShare", "(Ljava/lang/String;Ljava/lang/String;II)Ljava/lang/String;", strPIN, strFile, nSC_Slot, keyType_File);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSMBKShareBackup(JNIEnv *env, jclass self, jint type, jstring strPIN, jstring strPwd, jstring strUser, jint nSC_Slot, jint quorum, jstring strFile, jstring strPID1, jstring strPID2, jstring strPID3)
{
	return (jstring)FORWARD(Object, Mbk, "CSMBKShareBackup", "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;IILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", type, strPIN, strPwd, strUser, nSC_Slot, quorum, strFile, strPID1, strPID2, strPID3);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSMBKListKeys(JNIEnv *env, jclass self)
{
	return (jstring)FORWARD(Object, Mbk, "CSMBKListKeys", "()Ljava/lang/String;");
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSMBKKillStructures(JNIEnv *env, jclass self)
{
	return (jstring)FORWARD(Object, Mbk, "CSMBKKillStructures", "()Ljava/lang/String;");
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSNTPGetConfig(JNIEnv *env, jclass self)
{
	return (jstring)FORWARD(Object, Clock, "CSNTPGetConfig", "()Ljava/lang/String;");
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSNTPActivation(JNIEnv *env, jclass self, jint enable)
{
	return (jstring)FORWARD(Object, Clock, "CSNTPActivation", "(I)Ljava/lang/String;", enable);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSNTPSetConfig(JNIEnv *env, jclass self, jlong timeout, jlong cycletime)
{
	return (jstring)FORWARD(Object, Clock, "CSNTPSetConfig", "(JJ)Ljava/lang/String;", timeout, cycletime);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSExpDatabase(JNIEnv *env, jclass self, jstring pathname, jstring pw)
{
	return (jstring)FORWARD(Object, Databases, "CSExpDatabase", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", pathname, pw);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSImpDatabase(JNIEnv *env, jclass self, jstring pathname)
{
	return (jstring)FORWARD(Object, Databases, "CSImpDatabase", "(Ljava/lang/String;)Ljava/lang/String;", pathname);
}

JNIEXPORT void JNICALL Java_cat_CSJApi_CSRegisterMessageCallback(JNIEnv *env, jclass self, jobject mc)
{
	FORWARD(Void, Device, "CSRegisterMessageCallback", "(Lcat/CSJApi$MessageCallback;)V", mc);
}
