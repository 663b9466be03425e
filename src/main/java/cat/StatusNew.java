/*
 * Refreshes the status bar of the main window with the device's mode, login state, temperature,
 * alarm and battery. A SwingWorker makes the device calls in the background and keeps the raw
 * replies in fields. It publishes 1 and then 0 to start and stop the progress bar. When the
 * connection succeeded, done then runs on the event thread. There it parses those replies into
 * flags and texts, updates the text fields, colors and menu items, and restarts or stops the
 * session countdown. The session timer and its Timer are static, so they persist across the
 * instances created for each refresh.
 */
package cat;

import java.awt.Color;
import java.awt.SystemColor;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

public class StatusNew {
	
	static ToolsThread tools_thread = new ToolsThread();
	
	IniSettings ini = new IniSettings();
	
	Tools tools = new Tools();
		
	/**
	 * Static, so the session countdown outlives each StatusNew instance; checkSession replaces it
	 * together with the Timer.
	 */
	static SessionTimer sess_timer = new SessionTimer(); 
	/**
	 * Created as a daemon so its thread does not keep the JVM running.
	 */
	static Timer 		timer = new Timer(true);
		
	/**
	 * Raw replies are filled on the background thread by getConnection and callCSFunctions, then
	 * parsed in done on the event thread.
	 */
	String strCurrentCSAddress, strAnswGetState, strAnswBattState, strAnswShowAuth, strAnswListFiles, strAnswNTPConfig;
	String strTemperature, strMode, strAlarm, strBattery, strAuthState, strCSModel;
	
	boolean b_bootloader, b_maintenance, b_alarm, b_batt_problem, b_NTP_available;
	int		n_temperature;
	
	public void setNewValuesToStatusBar(){
		
		new SwingWorker<Boolean, Integer>() {
			
			@Override
			protected Boolean doInBackground()throws Exception{	
				
				// 1 starts the progress bar and disables toolbars; each return path publishes 0
				// first to stop it.
				publish(1);
				//get device everytime to get changes for default device
				if(!getConnection()) {
					publish(0);
					return false;
				} 
								
				callCSFunctions();
							
				publish(0);										
				
				return true;

			}
			

			// Published values can arrive coalesced, so only the last one counts. For example, the
			// chunks [1, 0] end with 0, which stops the bar.
			@Override
			protected void process(List<Integer> chunks) {
				//get latest processed Integer
			    Integer mostRecentValue = chunks.get(chunks.size()-1);
			    tools_thread.start_stop_ProgBar(mostRecentValue);
			}
			
			
			@Override
			protected void done() {
			
				try {
					// get returns the result of doInBackground. False means an empty address or a
					// GetState reply starting with "Error", so the countdown is stopped and every
					// field shows dashes.
					if(!get()) {
						timer.cancel();
						setInvalidHandleState();
						return;
					}
					
					// Must run first, because every later step reads the flags and texts it fills.
					getInfFromCS();
					
					checkSession();
					
					CAT.SetHandleStatus(true);
					
					CAT.SetLoginStatus(strAnswShowAuth);
					
					setValuesToStausBar();
					
					setBootloaderMaintenanceMode();
					
					setAlarmColorAndMenu();
					
					setTemperatureColor();
					
					setBatteryColor();
					
					setMenuEntryState();
									
				} catch (InterruptedException e) {
					// If the background work threw, the exception is only printed and the status
					// bar keeps its previous values.
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
			
		}.execute();
	}//setNewValuesToStatusBar
	
	
	
	private boolean getConnection(){
		
		strCurrentCSAddress = ini.GetCSCurrentDevice();
				
		// An empty address fails without any device call.
		if(strCurrentCSAddress.length() == 0){
			return false;
		}
		
		strAnswGetState = CSJApi.CSGetState();
		// Only a reply starting with "Error" counts as no connection.
		if(strAnswGetState.indexOf("Error") == 0){
			return false;
		}
		return true;
	}//getConnection
	
	
	
	private void callCSFunctions(){
		
		strAnswBattState = CSJApi.CSGetBattStateEx();
		
		strAnswShowAuth = CSJApi.CSShowAuthState();
	
		strAnswListFiles = CSJApi.CSListFiles();
		
		strAnswNTPConfig = CSJApi.CSNTPGetConfig();
		
		// Side effect: stores the model in Global rather than in this class.
		Global.cs_model = CSJApi.CSGetModel();
		
	}//callCSFunctions
	
	
	
	private void getInfFromCS(){
		
		b_bootloader 	= tools.GetBootloaderMode(strAnswGetState);
		b_maintenance 	= tools.GetMaintenanceMode(strAnswGetState);
		b_alarm 		= tools.GetAlarmState(strAnswGetState);
		b_batt_problem 	= tools.GetBatteryProblem(strAnswBattState);
		b_NTP_available = tools.GetNTPMdlState(strAnswNTPConfig);
		
		strTemperature	= tools.GetCSTemperatureValueEx(strAnswGetState);
		
		strMode			= tools.GetCSMode(strAnswGetState);
		strAlarm		= tools.GetAlarmStateText(strAnswGetState);
		strBattery		= tools.GetBatteryState(strAnswBattState);	
		strAuthState	= tools.GetAuthState(strAnswShowAuth);
		
	}//getInfFromCS
	
	
	
	private void setValuesToStausBar() {
		CAT.jTxtStatCSMode.setText(strMode);
		CAT.jTxtAuthState.setText(strAuthState);
		CAT.jTxtStatCSTemp.setText(strTemperature);
		CAT.jTxtStatCSAlarm.setText(strAlarm);
		CAT.jTxtStatCSBatt.setText(strBattery);
	}//setValuesToStausBar
	
	
	
	private void setInvalidHandleState(){
		CAT.jTxtStatCSMode.setText("-------");
		CAT.jTxtAuthState.setText("--------");
		CAT.jtxtSessionTime.setText("--------");
		CAT.jTxtStatCSTemp.setText("--------");
		CAT.jTxtStatCSAlarm.setText("--------");
		CAT.jTxtStatCSBatt.setText("--------");
		
		CAT.jTxtStatCSBatt.setBackground(SystemColor.control);
		CAT.jTxtStatCSAlarm.setBackground(SystemColor.control);
		CAT.jTxtStatCSTemp.setBackground(SystemColor.control);
		
		CAT.SetHandleStatus(false);
	}//setInvalidHandleState
	
	
	
	private void checkSession(){
		
		// A session counts as active only when the auth text contains neither "00000000" nor
		// "--------".
		if (strAuthState.indexOf("00000000") == -1 && strAuthState.indexOf("--------") == -1) {
			// restart timer 
			timer.cancel();			
			// A cancelled java.util.Timer accepts no new tasks and a TimerTask cannot be scheduled
			// twice, so both are created anew. The task gets its own Timer and a counter of 898,
			// and it runs at once, then every 1000 ms.
			sess_timer = new SessionTimer();
			timer = new Timer(true);
			sess_timer.internal_timer = timer;
			sess_timer.count = 898; //reset
			timer.schedule(sess_timer, 0,1000);
		}
		else {
			timer.cancel();
			CAT.jTxtAuthState.setText(strAuthState);
			CAT.jtxtSessionTime.setForeground(Color.BLACK);
			CAT.jtxtSessionTime.setText("Session: ---");
		}
	}//checkSession
	
	
	
	private void setBootloaderMaintenanceMode(){
		if (b_bootloader) {
			CAT.SetBootloaderStatus();
		}
		
		if (b_maintenance) {
			CAT.SetMaintenanceStatus();
		}
	}//setBootloaderMaintenanceMode
	
	
	
	private void setAlarmColorAndMenu(){
		if (b_alarm) {
			CAT.jTxtStatCSAlarm.setBackground(Color.red);
			
			// If there is an alarm but neither login flag is set, the reset item keeps its
			// previous enabled state.
			if (Global.b_20000000_login || Global.b_02000000_login){
				CAT.jMenuItemResetAlarm.setEnabled(true);
			}
		}//if(b_alarm) 
		else {
			CAT.jTxtStatCSAlarm.setBackground(SystemColor.control);	
			CAT.jMenuItemResetAlarm.setEnabled(false);
		}
	}//setAlarmColorAndMenu
	
	
	
	private void setTemperatureColor(){
		n_temperature = tools.GetCSTemperatureValue(strAnswGetState);
		
		// A value of -1 leaves the background color unchanged.
		if (n_temperature != -1) {
			// The orange range lies inside the red range. For example, with red limits 0..70 and
			// orange limits 10..60, 30 gets the default color, 65 orange and 75 red.
			if ((n_temperature >= Global.temperature_low_red) 			&& 
				(n_temperature <= Global.temperature_high_red)) 	{
				
					if ((n_temperature >= Global.temperature_low_orange) 	&& 
						(n_temperature <= Global.temperature_high_orange)) 	{
					
						CAT.jTxtStatCSTemp.setBackground(SystemColor.control);	
					}
					
				else {
					
						CAT.jTxtStatCSTemp.setBackground(Color.orange);
				}
			}//if
			else {
				CAT.jTxtStatCSTemp.setBackground(Color.red);
			}
		}
	}//setTemperatureColor
	
	
	private void setBatteryColor(){
		if (b_batt_problem) {  	
			CAT.jTxtStatCSBatt.setBackground(Color.red);
		}
		else {
			CAT.jTxtStatCSBatt.setBackground(SystemColor.control);
		}
	}//setBatteryColor
	
	
	private void setMenuEntryState(){
		// Enabled on each successful refresh; setInvalidHandleState does not disable them again.
		CAT.jMenuItemAudit.setEnabled(true);
		CAT.jMenuManagAuditLog.setEnabled(true);
		CAT.jMenuItemAuditConfig.setEnabled(true);
	}//setMenuEntryState
	
}//StatusNew
