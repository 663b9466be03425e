/*
 * Runs simple device commands that need no input dialog, except the reboot confirmation and its
 * optional password prompt. Each public Cmd method only passes the name of its matching CS method
 * to ToolsThread, which looks it up by reflection and runs it on a separate APIThread. Each CS
 * method appends a heading to the info area and brackets the CSJApi call with waitStart and
 * waitEnd, which run the progress bar and disable the toolbars. It then stores the reply in the
 * shared strCSReply field and appends it.
 */
package cat;

import javax.swing.JOptionPane;

public class SimpleNoDlgCSCmds {

	/**
	 * Static, so every instance of this class shares one helper for threading and UI updates.
	 */
	static ToolsThread tools_thread = new ToolsThread();
	
	static Tools tools = new Tools();
	IniSettings ini = new IniSettings();
	
	/**
	 * Latest device reply; each CS method overwrites it on its worker thread before appending it.
	 */
	String 	strCSReply;
	
	/**
	 * Pause in milliseconds passed to Sleep after some device calls, before the reply is shown.
	 */
	final int waittime = 100; //100ms	

	SimpleNoDlgCSCmds(){
		
	}//SimpleNoDlgCSCmds
	
	
	public void CmdGetState(){
		
		// The name must match a public no-argument method of this class, because getMethod is
		// called without parameter types; a mismatch only prints NoSuchMethodException and nothing
		// runs.
		tools_thread.SetMethodForThread(this, "CSGetState");	
		
	}//CmdGetState
	
	
	public void CSGetState(){
		
		tools_thread.setInfoField(tools.PrepareText("","CryptoServer GetState"));
	
		tools_thread.waitStart();
		strCSReply = CSJApi.CSGetState();
		tools_thread.waitEnd();
		
		tools_thread.Sleep(waittime);
		
		tools_thread.setInfoField(strCSReply);
		
	}//CSGetState
	
	
	public void CmdGetStateConnection(){
		
		tools_thread.SetMethodForThread(this, "CSGetStateConnection");	
		
	}//CmdGetStateConnection
	
	public void CSGetStateConnection(){
			
		String 	strMsg1 = "Connection to CryptoServer " + ini.GetCSCurrentDevice()+ " succeeded ===";
		String 	strMsg2 = "Connection to CryptoServer " + ini.GetCSCurrentDevice()+ " failed ===";
		String 	strCmdText = "\r\n=== CryptoServer GetState";
		
		tools_thread.waitStart();
		strCSReply = CSJApi.CSGetState();
		// Any occurrence of "Error" anywhere in the reply counts as failure here, so the heading
		// then reads "failed".
		if (strCSReply.indexOf("Error") == -1){
			tools_thread.setInfoField(tools.PrepareText("",strMsg1+strCmdText));
		}
		else {
			tools_thread.setInfoField(tools.PrepareText("",strMsg2+strCmdText));
		}
			
		// The busy state ends only after the heading is written, and the reply follows it.
		tools_thread.waitEnd();
		
		tools_thread.Sleep(waittime);
		
		tools_thread.setInfoField(strCSReply);
		
	}//CSGetStateConnection
	
	
	public void CmdReboot() {
		
		// The confirmation is shown on the calling thread before any worker starts; any answer
		// other than Yes, including closing the dialog, aborts.
		int dlgret = tools.DisplayYesNoMsg(Global.admin, "Do you really want to reboot the CryptoServer?\r\nAll users will be logged out.");
			
	    if (dlgret != JOptionPane.YES_OPTION) {
	      return;
	    }
		
		tools_thread.SetMethodForThread(this,"CSRebootCmd");	
	
	}//CmdReboot
	
	
	public void CSRebootCmd(){
		
		tools_thread.setInfoField(tools.PrepareText("","CryptoServer Reboot"));
		
	    String strPassword = null;

	    // If CryptoServerLAN Config Password is set, ask for it.
	    if (CSJApi.CSLANNeedsPassword()) {
	    	strPassword = tools.ShowPwdInputDlg(Global.admin, "Password Input for CryptoServer LAN Access");
	      // A null from the password dialog is treated as cancel and stops the reboot before any
	      // device call.
	      if (strPassword == null) {
	          tools.SetInfoField( "Reboot of CS LAN canceled");
	          return;
	       }
	      
	      // An empty entry is sent as null, the same value used when no password is required.
	      if (strPassword.length() == 0) {
	    	  strPassword = null;
	      }
	      
	    }
	    
		tools_thread.waitStart();
		strCSReply = CSJApi.CSRestart(strPassword);
		// Only a reply beginning with "Error" is treated as failure; DefaultEnd then writes it to
		// the info field and shows an error dialog.
		if (strCSReply.indexOf("Error") == 0) {
			tools_thread.waitEnd();
			tools_thread.DefaultEnd(strCSReply, "", Global.admin);
			return;
		}
		
		// After the restart request it waits 1000 ms, reopens the device at the stored address and
		// waits 4000 ms more. The progress bar therefore keeps running for about five seconds
		// before the success text appears.
		tools_thread.Sleep(1000);
		
		CSJApi.CSOpen(Global.strCurrentCSAddr);
		
		tools_thread.Sleep(4000);
		
	    tools_thread.waitEnd();
	    tools_thread.setInfoField("Reboot successful");
		
	}//CSRebootCmd	
	
	 
	public void CmdListModules(){
	
		tools_thread.SetMethodForThread(this, "CSListModules");

	}//CmdListModules
	
	
	public void CSListModules(){
		tools_thread.setInfoField(tools.PrepareText("","CryptoServer List Firmware"));
		
		tools_thread.waitStart();
		strCSReply = CSJApi.CSListModulesActive();
		tools_thread.waitEnd();
	
		tools_thread.setInfoField(strCSReply);
	}//CSListModules
	
	
	public void CmdBootLog(){
		
		tools_thread.SetMethodForThread(this, "CSGetBootLog");
		
	}//CmdBootLog
	
	
	public void CSGetBootLog(){
		tools_thread.setInfoField(tools.PrepareText("","Get Boot Log"));
		
		tools_thread.waitStart();
		strCSReply = CSJApi.CSGetBootLog();
		
		tools_thread.Sleep(waittime);
		
		tools_thread.waitEnd();
		
		tools_thread.setInfoField(strCSReply);
		
	}//CSGetBootLog
	
	
	public void CmdListFiles() {
			
		tools_thread.SetMethodForThread(this, "CSListFiles");
			
	}//CmdListFiles
	
	
	public void CSListFiles(){
		tools_thread.setInfoField(tools.PrepareText("","List All Files"));
		
		tools_thread.waitStart();
		strCSReply = CSJApi.CSListFiles();
		tools_thread.waitEnd();
		
		tools_thread.setInfoField(strCSReply);
		
	}//CSListFiles
	
	 
	public void CmdGetInfo() {
		
		tools_thread.SetMethodForThread(this, "CSGetInfo");
		
	}


	public void CSGetInfo() {
		tools_thread.setInfoField(tools.PrepareText("","Driver Info"));
		
		tools_thread.waitStart();
		strCSReply = CSJApi.CSGetInfo();
		
		tools_thread.Sleep(waittime);
		
		tools_thread.waitEnd();
		
		tools_thread.setInfoField(strCSReply);
	}

	
	public void CmdGetbatteryState(){
		tools_thread.SetMethodForThread(this, "CSGetBatteryState");
	}//CmdGetbatteryState
	
	
	public void CSGetBatteryState(){
	
		tools_thread.setInfoField(tools.PrepareText("","CryptoServer Battery State"));

		tools_thread.waitStart();
		strCSReply = CSJApi.CSGetBattStateEx();
		tools_thread.waitEnd();
		
		// Any reply containing "Error" is replaced by a fixed text, so a raw error reply never
		// reaches the info area.
		if (strCSReply.indexOf("Error") != -1){
			strCSReply = "Battery State unknown";
		}
		tools_thread.setInfoField(strCSReply);
		
	}//CSGetBatteryState
		
	
}//SimpleNoDlgCSCmds
