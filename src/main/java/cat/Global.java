/*
 * Holds application-wide state as static, non-final fields that any class in the package reads and
 * assigns directly, with no accessors or synchronization.
 */
package cat;

/**
 * Contains global settings and properties
 */
public class Global
{
	static CAT admin = null;
	static String strIniFileName = "settings.ini";
	static String strAuditLogFileName = "audit_log.tmp";

	static String strUserDir = "";
	static String strUserHome = "";
	static String strClassPath = "";
	static String strCATEnv = "CAT";

	//Current CryptoServer Address
	static String strCurrentCSAddr = "";

	static boolean b_22000000_login = false;
	static boolean b_20000000_login = false;
	static boolean b_02000000_login = false;

	static boolean b_alarm = false;

	static int cs_model = -1;
	static boolean cs_opened = false;
	static boolean b_batt_problem = false;
	static boolean b_UpdateCBCSAddr = false;
	static boolean b_SM_Activated = false;
	static boolean b_ClockActive = false;
	static boolean b_NTP_Present = false;
	static boolean b_Group7_Level2 = false;
	static boolean b_Group6_Level2 = false;
	static boolean b_Group5_Level2 = false;
	static boolean b_showMessage = true;
	static boolean b_sess_timmer_running = false;

	/**
	 * The four temperature thresholds rise in order: 6, 11, 52, 57.
	 */
	static int temperature_low_red = 6;
	static int temperature_low_orange = 11;
	static int temperature_high_orange = 52;
	static int temperature_high_red = 57;

	// CAT max values
	static int max_std_password_len = 255;
	/**
	 * Each of these limits, like the password limit, is 255.
	 */
	static int max_user_name_len = 255;
	static int max_attributes_name_len = 255;
}
