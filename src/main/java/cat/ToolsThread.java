/*
 * Shared helpers for running device commands off the event thread and for reporting their results
 * in the main window. SetMethodForThread finds a named public no-argument method by reflection and
 * hands it to a new APIThread. waitStart and waitEnd switch the progress bar and toolbars and
 * block the caller until the change is made. The DefaultEnd variants treat a reply beginning with
 * "Error" as failure. OpenCSBLConnection opens the device with the connection timeout from
 * settings and records the result in Global.
 */
package cat;

import java.awt.Component;
import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

public class ToolsThread {
	
	static Tools tools = new Tools();

	IniSettings ini = new IniSettings();
	
	/**
	 * Handle from the last OpenCSBLConnection, -1 before any call.
	 */
	int 	cs_handle = -1;	
	/**
	 * Restored with SetTimeout after each open attempt, whether it succeeded or threw.
	 */
	int WORK_TIMEOUT = 25000;
	
	public void SetMethodForThread(Object cl_ref, String strMeth){
				
		try {	
			// Lookup uses only the name, so only public methods without parameters are found;
			// failures are printed and nothing runs.
			Method meth = cl_ref.getClass().getMethod(strMeth);
	
			APIThread th_obj =	new APIThread(cl_ref, meth);	
			th_obj.start();
		} 
		catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	
	}//SetMethodForThread
	
	
	@SuppressWarnings("static-access")
	public void Sleep(int milsecs){
		
		try {
			// sleep is static and always pauses the calling thread. An interrupt ends the pause
			// early and only prints its message.
			Thread.currentThread().sleep(milsecs);
		} catch (InterruptedException e) {
			System.out.println(e.getMessage());
		} 	
	}//Sleep
	
	
	public void start_stop_ProgBar(int value){
		// invokeLater queues the change and returns at once, unlike waitStart and waitEnd. 0 stops
		// the bar; any other value starts it.
		EventQueue.invokeLater(new Runnable() {
			
			@Override
			public void run() {
			
				if(value == 0){
					Global.admin.progBar.setIndeterminate(false);
					Global.admin.EnableToolBars(true);
				}
				else {
					Global.admin.progBar.setIndeterminate(true);
					Global.admin.EnableToolBars(false);
				}
			}
		}); //EventQueue.invokeLater
	}//start_stop_ProgBar
	
	
	public void waitStart(){
		
		// On the event thread the change is made directly, because invokeAndWait throws when
		// called from that thread. From other threads it blocks until the bar is updated.
		if(SwingUtilities.isEventDispatchThread()){

			Global.admin.progBar.setIndeterminate(true);
			Global.admin.EnableToolBars(false);
		}
		else {

			try {
				EventQueue.invokeAndWait(new Runnable() {
					
					@Override
					public void run() {
						Global.admin.progBar.setIndeterminate(true);
						Global.admin.EnableToolBars(false);			
					}
				});//EventQueue.invokeAndWait
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}//waitStart
	
	
	public void waitEnd(){
		
		if(SwingUtilities.isEventDispatchThread()){

			Global.admin.progBar.setIndeterminate(false);
			Global.admin.EnableToolBars(true);
		}
		else {
			
			try {
				EventQueue.invokeAndWait(new Runnable() {
					
					@Override
					public void run() {
						Global.admin.progBar.setIndeterminate(false);
						Global.admin.EnableToolBars(true);			
					}
				});//EventQueue.invokeAndWait
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}			
		}
	}//waitEnd
	

	public void setInfoField(String text){
		CAT.jTextArea.append(text);
		// Moving the caret to the end scrolls the area to the newest text.
		CAT.jTextArea.setCaretPosition(CAT.jTextArea.getDocument().getLength());
	}//setInfoField
	
	
	public void setStatusBar() {
		String strDateTime = tools.GetDateTime();
		tools.PrintDbgLn("StatusThread Zeit: "+strDateTime, Global.admin);
					
		// Each call builds a new StatusNew and starts its worker; it returns without waiting for
		// the refresh.
		new StatusNew().setNewValuesToStatusBar();
	}//setStatusBar
	
	
	public void DefaultEnd(final String strCSReply, final String strMessage, final Component pcomp){
			
		try {
			EventQueue.invokeAndWait(new Runnable() {
				
				@Override
				public void run() {
									
					// A reply starting with "Error" is written itself; otherwise the given message
					// is written.
					if(strCSReply.indexOf("Error") == 0) {					
						tools.SetInfoField(strCSReply);
					}
					else {				
						tools.SetInfoField(strMessage);					
					}

				}//run
			});//EventQueue.invokeAndWait
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	
		// The error dialog is shown only after invokeAndWait has returned, from the calling
		// thread.
		if(strCSReply.indexOf("Error") == 0){				
			tools.DisplayErrorMsg(pcomp, strCSReply);
		}
	
	}//DefaultEnd
	
	public void SimpleDefaultEnd(final String strCSReply, final Component pcomp) {
			
		if(strCSReply.indexOf("Error") == 0){				
			tools.DisplayErrorMsg(pcomp, strCSReply);
		}	
	}//SimpleDefaultEnd
	
	/**
	 * Unlike DefaultEnd, it writes nothing to the info field and shows an info dialog on success.
	 */
	public void SimpleDefaultEnd(final String strCSReply, final String strMessage, final Component pcomp){

		if(strCSReply.indexOf("Error") == 0) {					
			tools.DisplayErrorMsg(pcomp, strCSReply);
		}
		else {				
			tools.DisplayInfoMsg(pcomp, strMessage);					
		}
	}//SimpleDefaultEnd
	
	
	public int OpenCSBLConnection(){	
		String 	strCSAddr = "";
		
		tools.setDevicesToToolbar(Global.admin);

		strCSAddr = ini.GetCSCurrentDevice();
		
		// A null address is reported and no open is attempted.
		if (strCSAddr == null){	
			tools.DisplayErrorMsg(Global.admin, "Cannot read CryptoServer address.");
			return -1;
		}
		
		try{
			
			// The timeout from settings applies only to the open call; WORK_TIMEOUT is restored
			// right after it and in the catch.
			CSJApi.SetTimeout(ini.GetConnectionTimeout());
			
			cs_handle = CSJApi.CSOpenBL(strCSAddr);
			
			CSJApi.SetTimeout(WORK_TIMEOUT);
			
			// A negative handle clears the global address and opened flag, puts the handle value
			// in the error text and returns -1.
			if(cs_handle < 0){
			
				Global.strCurrentCSAddr = "";
				Global.cs_opened = false;	

				tools.DisplayErrorMsg(Global.admin, "Can't get connection to specified CryptoServer: " + Integer.toString(cs_handle));
			
				return -1;
			}//if(cs_handle < 0)			
			
			Global.cs_opened = true;
			Global.strCurrentCSAddr = strCSAddr;
						
		}//try
		catch (Exception ex) {	
			CSJApi.SetTimeout(WORK_TIMEOUT);
			tools.DisplayErrorMsg(Global.admin, ex.getMessage());
			return -1;
		}

		// On success it returns the non-negative handle, which is also kept in cs_handle.
		return (cs_handle);
	}//OpenCSBLConnection


}//Class ToolsThread
