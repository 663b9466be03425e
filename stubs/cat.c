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

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSGetAuditLog(JNIEnv *env, jclass self, jstring strFileName)
{
	return (jstring)FORWARD(Object, Audit, "CSGetAuditLog", "(Ljava/lang/String;)Ljava/lang/String;", strFileName);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSClearAuditLog(JNIEnv *env, jclass self)
{
	return (jstring)FORWARD(Object, Audit, "CSClearAuditLog", "()Ljava/lang/String;");
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSSetAuditConfig(JNIEnv *env, jclass self, jint numberOfFiles, jint size, jint rotate, jint eventMask)
{
	return (jstring)FORWARD(Object, Audit, "CSSetAuditConfig", "(IIII)Ljava/lang/String;", numberOfFiles, size, rotate, eventMask);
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

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSLoadPkg(JNIEnv *env, jclass self, jstring strFileName, jstring strLicenseFile, jint flags, jstring pwd)
{
	return (jstring)FORWARD(Object, Firmware, "CSLoadPkg", "(Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;)Ljava/lang/String;", strFileName, strLicenseFile, flags, pwd);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSLoadFwDecKey(JNIEnv *env, jclass self, jstring strToken, jstring strPwd)
{
	return (jstring)FORWARD(Object, Firmware, "CSLoadFwDecKey", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", strToken, strPwd);
}

JNIEXPORT jbyteArray JNICALL Java_cat_CSJApi_CSListUser(JNIEnv *env, jclass self)
{
	return (jbyteArray)FORWARD(Object, Users, "CSListUser", "()[B");
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSAddUser(JNIEnv *env, jclass self, jint nameLength, jstring strUserName, jstring strToken, jstring strPermMask, jint attributesLength, jstring strAttributes, jint mechanism)
{
	return (jstring)FORWARD(Object, Users, "CSAddUser", "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;I)Ljava/lang/String;", nameLength, strUserName, strToken, strPermMask, attributesLength, strAttributes, mechanism);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSDelUser(JNIEnv *env, jclass self, jstring strUserName_DelUser)
{
	return (jstring)FORWARD(Object, Users, "CSDelUser", "(Ljava/lang/String;)Ljava/lang/String;", strUserName_DelUser);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSChangeUser(JNIEnv *env, jclass self, jint nameLength, jstring strUserName, jstring strToken, jint mechanism)
{
	return (jstring)FORWARD(Object, Users, "CSChangeUser", "(ILjava/lang/String;Ljava/lang/String;I)Ljava/lang/String;", nameLength, strUserName, strToken, mechanism);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSGenKeyFile(JNIEnv *env, jclass self, jstring strKeyFileName, jint keyType, jint keylength, jstring strOwner, jstring strPwd)
{
	return (jstring)FORWARD(Object, KeyFile, "CSGenKeyFile", "(Ljava/lang/String;IILjava/lang/String;Ljava/lang/String;)Ljava/lang/String;", strKeyFileName, keyType, keylength, strOwner, strPwd);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSKeyToSC(JNIEnv *env, jclass self, jstring strKeyFileName, jstring strPwd, jstring strToken, jint keyType)
{
	return (jstring)FORWARD(Object, Cards, "CSKeyToSC", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)Ljava/lang/String;", strKeyFileName, strPwd, strToken, keyType);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSGenAdminSmartCard(JNIEnv *env, jclass self, jstring strToken, jint keyType, jint keylength, jstring strCardLabel, jint numberOfBackups)
{
	return (jstring)FORWARD(Object, Cards, "CSGenAdminSmartCard", "(Ljava/lang/String;IILjava/lang/String;I)Ljava/lang/String;", strToken, keyType, keylength, strCardLabel, numberOfBackups);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSGenKeyOnSmartCard(JNIEnv *env, jclass self, jstring strToken, jint keyType, jint keylength, jstring strCardLabel)
{
	return (jstring)FORWARD(Object, Cards, "CSGenKeyOnSmartCard", "(Ljava/lang/String;IILjava/lang/String;)Ljava/lang/String;", strToken, keyType, keylength, strCardLabel);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSRSABackupToSmartCard(JNIEnv *env, jclass self, jstring strToken, jint overwrite)
{
	return (jstring)FORWARD(Object, Cards, "CSRSABackupToSmartCard", "(Ljava/lang/String;I)Ljava/lang/String;", strToken, overwrite);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSECBackupToSmartCard(JNIEnv *env, jclass self, jstring strToken, jint overwrite)
{
	return (jstring)FORWARD(Object, Cards, "CSECBackupToSmartCard", "(Ljava/lang/String;I)Ljava/lang/String;", strToken, overwrite);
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

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSChangePIN(JNIEnv *env, jclass self, jstring strToken)
{
	return (jstring)FORWARD(Object, Cards, "CSChangePIN", "(Ljava/lang/String;)Ljava/lang/String;", strToken);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSChangePwd(JNIEnv *env, jclass self, jstring strKeyFileName, jint keyType, jstring strOldPassword, jstring strNewPassword)
{
	return (jstring)FORWARD(Object, KeyFile, "CSChangePwd", "(Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;)Ljava/lang/String;", strKeyFileName, keyType, strOldPassword, strNewPassword);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSGetCardInfo(JNIEnv *env, jclass self, jstring strToken)
{
	return (jstring)FORWARD(Object, Cards, "CSGetCardInfo", "(Ljava/lang/String;)Ljava/lang/String;", strToken);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSCopyBackupSC(JNIEnv *env, jclass self, jstring strToken)
{
	return (jstring)FORWARD(Object, Cards, "CSCopyBackupSC", "(Ljava/lang/String;)Ljava/lang/String;", strToken);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSGetMsg(JNIEnv *env, jclass self)
{
	return (jstring)FORWARD(Object, Firmware, "CSGetMsg", "()Ljava/lang/String;");
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_SetTimeout(JNIEnv *env, jclass self, jint timeoutMsec)
{
	return (jstring)FORWARD(Object, Device, "SetTimeout", "(I)Ljava/lang/String;", timeoutMsec);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSBackupUser(JNIEnv *env, jclass self, jstring strFileName, jint flags)
{
	return (jstring)FORWARD(Object, Users, "CSBackupUser", "(Ljava/lang/String;I)Ljava/lang/String;", strFileName, flags);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSRestoreUser(JNIEnv *env, jclass self, jstring strFileName, jint mode)
{
	return (jstring)FORWARD(Object, Users, "CSRestoreUser", "(Ljava/lang/String;I)Ljava/lang/String;", strFileName, mode);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSShowAuthState(JNIEnv *env, jclass self)
{
	return (jstring)FORWARD(Object, Users, "CSShowAuthState", "()Ljava/lang/String;");
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSSMLoginHMACPwd(JNIEnv *env, jclass self, jstring strUserName, jstring strPwd, jint flag)
{
	return (jstring)FORWARD(Object, Users, "CSSMLoginHMACPwd", "(Ljava/lang/String;Ljava/lang/String;I)Ljava/lang/String;", strUserName, strPwd, flag);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSSMUserLoginEx(JNIEnv *env, jclass self, jstring strUserName, jstring strPrvKeyName, jstring strKeyPwd, jint mechanism, jint flag)
{
	return (jstring)FORWARD(Object, Users, "CSSMUserLoginEx", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;II)Ljava/lang/String;", strUserName, strPrvKeyName, strKeyPwd, mechanism, flag);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSSMLoginRSASC(JNIEnv *env, jclass self, jstring strUserName, jint flag)
{
	return (jstring)FORWARD(Object, Cards, "CSSMLoginRSASC", "(Ljava/lang/String;I)Ljava/lang/String;", strUserName, flag);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSSMLogoff(JNIEnv *env, jclass self)
{
	return (jstring)FORWARD(Object, Users, "CSSMLogoff", "()Ljava/lang/String;");
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSMBKChgPIN(JNIEnv *env, jclass self, jstring strToken, jstring strSCPIN, jstring strSCNewPIN)
{
	return (jstring)FORWARD(Object, Mbk, "CSMBKChgPIN", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", strToken, strSCPIN, strSCNewPIN);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSMBKSCInfoEx(JNIEnv *env, jclass self, jstring strToken, jstring strCardType)
{
	return (jstring)FORWARD(Object, Mbk, "CSMBKSCInfoEx", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", strToken, strCardType);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSMBKGenKeyRemote(JNIEnv *env, jclass self, jstring strKeyName, jint algorithm, jint m, jint n, jint slot, jint directImport)
{
	return (jstring)FORWARD(Object, Mbk, "CSMBKGenKeyRemote", "(Ljava/lang/String;IIIII)Ljava/lang/String;", strKeyName, algorithm, m, n, slot, directImport);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSMBKImpKeyRemote(JNIEnv *env, jclass self, jint algorithm, jint m, jint slot)
{
	return (jstring)FORWARD(Object, Mbk, "CSMBKImpKeyRemote", "(III)Ljava/lang/String;", algorithm, m, slot);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSMBKWriteSCShare(JNIEnv *env, jclass self, jstring strToken, jstring strDispText, jstring strPIN, jint algorithm, jint i, jint n)
{
	return (jstring)FORWARD(Object, Mbk, "CSMBKWriteSCShare", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;III)Ljava/lang/String;", strToken, strDispText, strPIN, algorithm, i, n);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSMBKReadSCShare(JNIEnv *env, jclass self, jstring strToken, jstring strDispText, jstring strPIN, jint algorithm, jint i)
{
	return (jstring)FORWARD(Object, Mbk, "CSMBKReadSCShare", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;II)Ljava/lang/String;", strToken, strDispText, strPIN, algorithm, i);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSMBKWriteFileShare(JNIEnv *env, jclass self, jstring strFileName, jstring strPwd, jint i, jint n)
{
	return (jstring)FORWARD(Object, Mbk, "CSMBKWriteFileShare", "(Ljava/lang/String;Ljava/lang/String;II)Ljava/lang/String;", strFileName, strPwd, i, n);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSMBKReadFileShare(JNIEnv *env, jclass self, jstring strFileName, jstring strPwd, jint i, jint m)
{
	return (jstring)FORWARD(Object, Mbk, "CSMBKReadFileShare", "(Ljava/lang/String;Ljava/lang/String;II)Ljava/lang/String;", strFileName, strPwd, i, m);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSMBKShareBackup(JNIEnv *env, jclass self, jint sourceType, jstring strSource, jstring strSourcePwd, jstring strSourcePIN, jint sourceKeyType, jint destType, jstring strDest, jstring strDestPwd, jstring strDestPIN, jstring strDispText)
{
	return (jstring)FORWARD(Object, Mbk, "CSMBKShareBackup", "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;IILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", sourceType, strSource, strSourcePwd, strSourcePIN, sourceKeyType, destType, strDest, strDestPwd, strDestPIN, strDispText);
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

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSNTPSetConfig(JNIEnv *env, jclass self, jlong maxTimePerDay, jlong maxTimePerOp)
{
	return (jstring)FORWARD(Object, Clock, "CSNTPSetConfig", "(JJ)Ljava/lang/String;", maxTimePerDay, maxTimePerOp);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSExpDatabase(JNIEnv *env, jclass self, jstring strDir, jstring strDBName)
{
	return (jstring)FORWARD(Object, Databases, "CSExpDatabase", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", strDir, strDBName);
}

JNIEXPORT jstring JNICALL Java_cat_CSJApi_CSImpDatabase(JNIEnv *env, jclass self, jstring pathname)
{
	return (jstring)FORWARD(Object, Databases, "CSImpDatabase", "(Ljava/lang/String;)Ljava/lang/String;", pathname);
}

JNIEXPORT void JNICALL Java_cat_CSJApi_CSRegisterMessageCallback(JNIEnv *env, jclass self, jobject mc)
{
	FORWARD(Void, Device, "CSRegisterMessageCallback", "(Lcat/CSJApi$MessageCallback;)V", mc);
}
