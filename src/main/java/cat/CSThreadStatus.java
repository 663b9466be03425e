/*
 * Polls the crypto server once per run on a background thread and mirrors its state into the main
 * window. The run first reads the current device from the settings and queries the server state.
 * An answer starting with "Error", or an empty device name, marks the open as failed, and all
 * further queries are skipped. Otherwise it parses mode, temperature, alarm, battery, login state
 * and NTP presence into fields and global flags. It then hands one block to the Swing event
 * thread, which writes them into the CAT status widgets. The static session timer is shared by
 * every instance, so a successful run restarts or stops that one countdown.
 */
package cat;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.SystemColor;
import java.lang.reflect.InvocationTargetException;
import java.util.Timer;

public class CSThreadStatus extends Thread  {
	CAT admin;
	boolean open_failed;
	boolean b_bootloader;
	boolean b_maintenance;
	String strCSStat;
	String strCSTemp;
	String strCSAlarm;
	String strCSBatt;
	String strAuthStatePlain;
	String strAuthState;
	String strSessionEnd;
	int temp;
	
	Tools tools = new Tools();
	IniSettings ini = new IniSettings();
	

	/**
	 * Shared across instances. Each successful poll with an active login cancels the current timer
	 * and replaces both the task and the timer.
	 */
	static SessionTimer sess_timer = new SessionTimer(); 
	static Timer timer = new Timer(true);				// used for session timer

	//----------------------------------------------------------------------
	/** Constructs the object */
	public CSThreadStatus(CAT admin) {
		this.admin = admin;
	}
	
	public void run() 
	{
		String strAnswer;
		String strDevice;
		
		strDevice = ini.GetCSCurrentDevice();
		
		//--------------------------
		// Get Crypto Server State
		//--------------------------
		strAnswer = CSJApi.CSGetState();
		// Only an answer that begins with "Error" counts as a failure; the same text later in the
		// answer does not.
		if (strAnswer.indexOf("Error") == 0) {
			open_failed = true;
		}
		else {
			open_failed = false;
		}
		
		// An empty configured device also counts as failed, even when the state query answered
		// normally.
		if (strDevice .length() == 0) {
			open_failed = true;
		}
	
		// should we actually try to connect?
		if (open_failed == false) {
			//--------------------------
			// check CS states
			//--------------------------
			// bootloader
			b_bootloader = tools.GetBootloaderMode (strAnswer);
			
			// maintenance
			b_maintenance = tools.GetMaintenanceMode (strAnswer);
	
			// Temperature
			temp = tools.GetCSTemperatureValue (strAnswer);
			
			// A value of -1 means no temperature could be read. The text then shows dashes, and
			// the colour step on the event thread is skipped.
			if (temp == -1) {
				strCSTemp = "Temp.: ---";
			}
			else {
				strCSTemp = "Temp.: " + tools.GetCSTemperature(strAnswer, 0) + "   " +tools.GetCSTemperature (strAnswer, 1);
			}
			
			// CS mode
			strCSStat = tools.GetCSMode (strAnswer);
	
			
			
			//--------------------------
			// check alarm state
			//--------------------------
			Global.b_alarm = tools.GetAlarmState (strAnswer);
			strCSAlarm = tools.GetAlarmStateText (strAnswer);
			
	
	
			//---------------------------------------
			// check battery state (use extended call)
			//---------------------------------------
			strCSBatt = CSJApi.CSGetBattStateEx();
			strCSBatt = tools.GetBatteryState(strCSBatt);
				
			// Any battery text containing "absence" or "low" raises the global battery flag, which
			// later turns the battery field red.
			if ( (strCSBatt.indexOf("absence") != -1) || (strCSBatt.indexOf("low") != -1) ) 
				 Global.b_batt_problem = true;
			else Global.b_batt_problem = false;
	
			
			
			//-------------------------------
			// check Authstate
			//-------------------------------
			strAnswer = CSJApi.CSShowAuthState();
		
			tools.PrintDbgLn ("strAnswer: " + strAnswer, admin);

			strAuthStatePlain = strAnswer;
			tools.PrintDbgLn ("AUTH STATE: " + strAuthStatePlain, admin);

			if (strAnswer.indexOf("Error") == 0) {
				strAuthState = "Login State: --------";
			}
			else{
				strAnswer = strAnswer.substring(0,8);			// cut id and peer auth information
				strAnswer = strAnswer.toUpperCase();			// make uppercase letters 
				strAuthState = "Login State: " + strAnswer;	
		
			}
			
			strAnswer = CSJApi.CSListFiles();
			
	
			//-------------------------------
			// check for ntp server
			//-------------------------------
			strAnswer = CSJApi.CSNTPGetConfig();
		
			// The NTP flag is cleared only when the config answer contains B0830006; any other
			// answer sets it.
			if (strAnswer.indexOf("B0830006") != -1) {
				Global.b_NTP_Present = false;
			}
			else {
				Global.b_NTP_Present = true;
			}
		}
		
		
		//-------------------------------
		// Set Admin Textfields
		//-------------------------------
		try {
			// Swing widgets must be changed on the event dispatch thread. invokeAndWait blocks
			// this thread until the block has finished, and the block reads the fields filled
			// above.
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
		
					if (open_failed == false) {
						CAT.jTxtStatCSMode.setText(strCSStat);
						CAT.jTxtAuthState.setText(strAuthState);
						
						
						// A login state that is neither all zeros nor the dash placeholder counts
						// as an active session. A cancelled java.util.Timer cannot schedule again,
						// so a fresh timer and task replace the old ones. The task ticks every
						// 1000 ms starting at once, so 898 ticks come to 14 min 58 s.
						if (strAuthState.indexOf("00000000") == -1 && strAuthState.indexOf("--------") == -1) {
							timer.cancel();
							sess_timer = new SessionTimer();
							timer = new Timer(true);
							sess_timer.internal_timer = timer;
							sess_timer.count = 898;		// just under 15 minutes
							timer.schedule(sess_timer, 0, 1000);
						}
						else {
							// With no active session the countdown stops, and the session field is
							// reset to black dashes.
							timer.cancel();
							strSessionEnd = "";
							CAT.jTxtAuthState.setText(strAuthState);
							CAT.jtxtSessionTime.setForeground(java.awt.Color.BLACK);
							CAT.jtxtSessionTime.setText ("Session: ---");
						}
						
						CAT.SetHandleStatus(true);

						CAT.SetLoginStatus(strAuthStatePlain);
						
						// BOOTLOADER
						if (b_bootloader == true) {
							CAT.SetBootloaderStatus();
						}
						
						// MAINTENANCE
						if (b_maintenance == true) {
							CAT.SetMaintenanceStatus();
						}
						
						// TEMPETATURE
						CAT.jTxtStatCSTemp.setText(strCSTemp);
						if (temp != -1) {
							// The red bounds are tested first, so a reading beyond them is red
							// even though it is also outside the orange bounds. A reading inside
							// both ranges gets the default control colour.
							if ((temp < Global.temperature_low_red) || (temp > Global.temperature_high_red)) {
								CAT.jTxtStatCSTemp.setBackground(java.awt.Color.red);
							}
							else if ( (temp < Global.temperature_low_orange) || (temp > Global.temperature_high_orange) ) {
								CAT.jTxtStatCSTemp.setBackground(java.awt.Color.orange);
							}
							else CAT.jTxtStatCSTemp.setBackground(SystemColor.control);
						}
						
						// ALARM
						CAT.jTxtStatCSAlarm.setText(strCSAlarm);
						if (Global.b_alarm == true) {
							CAT.jTxtStatCSAlarm.setBackground(java.awt.Color.red);
							// enable reset alarm menu item if autorized 
							if (Global.b_20000000_login) {
								CAT.jMenuItemResetAlarm.setEnabled(true);
							}
							else if (Global.b_02000000_login) {
								CAT.jMenuItemResetAlarm.setEnabled(true);
							}
						}
						else {
							CAT.jTxtStatCSAlarm.setBackground(SystemColor.control); 	
							CAT.jMenuItemResetAlarm.setEnabled(false);
						}
	
						// BATTERY
						CAT.jTxtStatCSBatt.setText(strCSBatt);
						if (Global.b_batt_problem == true) {
							CAT.jTxtStatCSBatt.setBackground(java.awt.Color.red);
						}
						else {
							CAT.jTxtStatCSBatt.setBackground(SystemColor.control);					
						}
						
						// Audit
						CAT.jMenuItemAudit.setEnabled(true);
						CAT.jMenuManagAuditLog.setEnabled(true);
						CAT.jMenuItemAuditConfig.setEnabled(true);
					}
					else {
						// On failure every field shows dashes and the backgrounds return to
						// default, so red or orange from an earlier poll does not remain.
						CAT.SetHandleStatus(false);
							
						CAT.jTxtStatCSMode.setText("-------");
						CAT.jTxtAuthState.setText("--------");
						
						// TEMPETATURE
						CAT.jTxtStatCSTemp.setText("--------");

						// ALARM
						CAT.jTxtStatCSAlarm.setText("--------");

						// BATTERY
						CAT.jTxtStatCSBatt.setText("--------");
						CAT.jTxtStatCSBatt.setBackground(SystemColor.control);
						CAT.jTxtStatCSAlarm.setBackground(SystemColor.control);
						CAT.jTxtStatCSTemp.setBackground(SystemColor.control);
					}
						
					//---------------------------------
					// set auth state on status tab 
					//---------------------------------
					if (strAuthStatePlain != null) {
						CAT.SetLoginStatus(strAuthStatePlain);	
					}
				}
			});
		}

		catch (InterruptedException e) { e.printStackTrace(); }
		catch (InvocationTargetException e) { e.printStackTrace(); }

	}
}
