/*
 * Runs one named administration command against the device on a background thread. Native calls
 * and waits stay off the Swing event thread, while UI updates are posted back to it with
 * invokeLater or invokeAndWait. The constructor only stores the command name. run dispatches it
 * through RunCSFct, shows any reply as an error or info dialog, disposes dlg_parent and refreshes
 * the status bar once no command is left running. Static flags are shared by every instance:
 * thread_runs refuses a second command while one runs, and n_runnings counts the commands in
 * progress.
 */
package cat;

import java.awt.Component;
import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class CSThread extends Thread {
	/**
	 * When set, disposed by run after the command finishes or fails.
	 */
	static JDialog dlg_parent;
	/**
	 * Set while any command other than GetLoadPkgMsg runs; run checks it first so that overlapping
	 * commands are refused.
	 */
	static boolean thread_runs    = false;
	static boolean list_user      = false;
	static boolean list_keys      = false;
	static boolean gen_key_runs   = false;
	final int      waittime = 100;
	static boolean b_alarm       = false;
	static boolean b_temp        = false;
	static boolean b_batt        = false;
	static boolean b_bootloader  = false;
	static boolean mbk_gen       = false;
	static boolean mbk_list      = false;
	/**
	 * Counts commands that passed the blocking check and are still running; the status bar is
	 * refreshed only when this returns to zero.
	 */
	static int     n_runnings    = 0;

	String strCSAddr          = null;
	String strCSTemp          = null;
	String strCSStat          = null;
	String strCSAlarm         = null;
	String strCSBatt          = null;
	String strAuthState       = null;
	int    temp               = 0;
	String strCSReply              ;
	String str_cs_fct              ;
	/**
	 * Kept in a field so the anonymous Runnable in the message poller can read the newest slice of
	 * text.
	 */
	String strMsgBuffer       = ""  ;
	CAT             admin          ;
	Tools           tools            = new Tools();   
	static ToolsThread tools_thread  = new ToolsThread();   
	IniSettings     ini              = new IniSettings(); 
	Component       parent         ; 
	/**
	 * -1 means no open connection and 0 means open; both open paths set it.
	 */
	int             cs_handle = -1 ;
	
	/**
	 * Timeout in milliseconds that is restored with SetTimeout after each open and applies to
	 * ordinary commands.
	 */
	int WORK_TIMEOUT = 25000;

	String strOpenError         = "Error: Open a connection to CryptoServer failed!\r\nPlease check the CryptoServer address.\r\n(see File -- Address Settings)";	
	/**
	 * Command names that RunCSFct compares exactly; the empty name makes the thread do nothing.
	 */
	String strDummy             = "";   
	String strOpenTest          = "OpenTest";
	String strOpen              = "Open";
	String strBLClear           = "BLClear";
	String strBLResetAlarm      = "BLResetAlarm";
	String strTKeyPINPad        = "Transport Key PIN pad operations";   
	String strGetMsg            = "GetLoadPkgMsg";   
	String strSettingsAddr      = "SettingsAddr";   
	

	/**
	 * Only stores its arguments and hands admin to Tools; the caller must call start() for the
	 * command to run on this thread.
	 */
	public CSThread(CAT admin, Component parent, String str_cs_fct) {
		super();
		this.admin      = admin; 
		this.parent     = parent; 
		this.str_cs_fct = str_cs_fct; 
		this.tools.admin = admin;
	}
	
    @Override
    public void run() {
    	this.setPriority(MAX_PRIORITY);
    	tools.PrintDbgLn("Thread --" + str_cs_fct + "-- run 1", admin);
    	try {
    		// A new command is refused while another runs, unless it is the GetLoadPkgMsg poller
    		// or list_user is set. The poller also never sets thread_runs, so it can run alongside
    		// another command.
    		if (thread_runs && (str_cs_fct.compareTo(strGetMsg) != 0) 
    				&& !list_user) {
    			tools.PrintDbgLn("Thread --" + str_cs_fct + "-- blocked", admin);
    			return;
    		}//if
    		
    		if ((str_cs_fct).compareTo(strGetMsg) != 0) {
    			thread_runs = true;
    		}//if
    		
    		n_runnings ++;
        	tools.PrintDbgLn("Thread --" + str_cs_fct + "-- run 2", admin);
        	strCSReply = RunCSFct(str_cs_fct);
        	tools.PrintDbgLn("Thread --" + str_cs_fct + "-- run 3", admin);
        	// A reply starting with "Error" opens an error dialog, any other non-empty reply opens
        	// an info dialog, and an empty reply shows nothing.
        	if        (strCSReply.indexOf("Error")  == 0) {
        		tools.DisplayErrorMsg(parent, strCSReply);
    		} else if (strCSReply.compareTo("")   != 0) {
        		tools.DisplayInfoMsg (parent, strCSReply);
        	}//if
        	if (dlg_parent != null) {
        		dlg_parent.dispose();
        	}//if
        	thread_runs = false;
        	n_runnings --;
        	if (n_runnings == 0) {
        		SetStatusBar();
        	}//if
    		
    	}
    	catch (Exception e) {
        	// On failure the shared flags are cleared so that later commands are not blocked, and
        	// the wait indicator is ended.
        	tools.DisplayErrorMsg(parent, "CS Thread Status " + 
        			str_cs_fct + ": \r\r" + e.getMessage());
        	if (dlg_parent != null) {
        		dlg_parent.dispose();
        	}//if
        	thread_runs = false;
        	list_user   = false;
        	GUIStatusEnd();
    	}
    }
    
    /**
     * Dispatches on the command name. Each branch manages its own wait indicator and returns the
     * text that run should display, or "" when nothing more should be shown.
     */
    private String RunCSFct(String str_cs_fct) throws InterruptedException  { 
    	if (str_cs_fct.compareTo(strDummy) == 0) {
    		//--- dummy --------------
    		return "";
    	} else if (str_cs_fct.compareTo(strOpen) == 0) {
    		//--- Open  ---------------------
    		GUIStatusStart();
    		// OpenCSConnection returns -1 on failure. During the start procedure, the failure
    		// instead leads to the address settings dialog, and thread_runs is cleared first so
    		// that any command started from there is not refused by run.
    		if (OpenCSConnection() < 0) {
    			//--- error handling ------------
    			Global.cs_opened = false;
    			if (!admin.start_procedure) {
    				return DefaultEnd(strOpenError, "");
    			} else {
    				admin.start_procedure = false;
    				GUIStatusEnd();
        	       	thread_runs = false;
    				admin.CmdSettingsAddr(admin);
    			}//if
    		}//if
    		Global.cs_opened = true;
    		
    	    GUIStatusEnd();
			sleep(50);

			return "";
    	} else if (str_cs_fct.compareTo(strSettingsAddr) == 0) {
			//--- Open  ---------------------
    		GUIStatusStart();

    		tools.PrintDbgLn("Thread -- " + strSettingsAddr, admin);

    		try {		
        		// The address comes from the Settings dialog, the clone wizard's target address,
        		// or the address selected in the main window, depending on the kind of parent.
        		// Casts that fail are caught and leave their reference null.
        		String strCSAddr_loc = null;
    			if (Global.cs_opened) {
    	   			// Any open connection is closed first, because this branch replaces it.
    	   			CSJApi.CSClose();
    			}//if
    			Settings 		 setting_ptr = null;
    			CloneWizard 	 cloneWiz_ptr = null;
    			try { setting_ptr = (Settings)parent;      } catch (ClassCastException cce) { }
    			try { cloneWiz_ptr = (CloneWizard)parent;  } catch (ClassCastException cce) { }

    			if (setting_ptr != null) {                        
    				strCSAddr_loc = setting_ptr.strCSAddr;        
    			} else if (cloneWiz_ptr != null) {
        			strCSAddr_loc = cloneWiz_ptr.strTargetAddr;
        			// A clone wizard with no target address ends quietly, without attempting a
        			// connection.
        			if (strCSAddr_loc == null) {    
        	    	    GUIStatusEnd();
        				return "";            
        			}//if
    			} else {                            
    				strCSAddr_loc = admin.strSelAddr;     
    			}//if                                
    			CSJApi.SetTimeout(ini.GetConnectionTimeout()); 
    		    strCSReply =  CSJApi.CSOpen(strCSAddr_loc); 
        	    // An empty address counts as a failure even when CSOpen reports no error.
        	    if (  (strCSReply.indexOf("Error")==0) 
        	        ||(strCSAddr_loc.length()==0)) { 
        	        cs_handle = -1;                          
        	        Global.strCurrentCSAddr = ""; 
        			Global.cs_opened=false;                  	
        	    } else {                                  
        	        cs_handle = 0;                        
        	        Global.strCurrentCSAddr = strCSAddr_loc; 
        	    }//if
        	    
        	    // In debug mode a login is attempted right after opening; its reply is only
        	    // logged.
        	    if (CAT.b_DEBUG) {
        	    	tools.Sleep(300);
        			String strReply = CSJApi.CSSMUserLoginEx("ADMIN", "L:\\cs2\\keys\\init_dev_prv.key", "", 0, 0);
        			tools.PrintDbgLn(strReply, admin);
        	    }//if
        	    
        	    CSJApi.SetTimeout(WORK_TIMEOUT);
		    	sleep(100);
		    	
		    	GUIStatusEnd();    	

		    	if (cs_handle >= 0) {
        	    	Global.cs_model = CSJApi.CSGetModel();
        	    }//if
        		// A model value below 2 is rejected like a failed connection but with its own
        		// message. For example, cs_handle 0 with cs_model 1 shows the unsupported-model
        		// error and leaves cs_opened false.
        		if  (cs_handle < 0 || Global.cs_model < 2) {
    		    	if (cs_handle >= 0) {
    		    		tools.DisplayErrorMsg(admin, "CAT versions 2.1.0.0 and higher do not support this model of CryptoServer.");
		    	    } else {
		    		    tools.DisplayErrorMsg(admin, "Can't get connection to specified CryptoServer: " + strCSReply);
        	    	}//if
		    	    
		    		Global.cs_opened=false;		    		
    				// The failure line goes to the info field unless the command came from the
    				// Settings dialog.
    				if (setting_ptr == null) {
    				   SetInfoField(tools.PrepareText("", "Connection to CryptoServer " 
    		        	 	+ strCSAddr_loc + " failed"));       
    				}//if
        		} else {
    				if (cloneWiz_ptr == null && setting_ptr == null) {
	    				SetInfoField(tools.PrepareText("", "Connection to CryptoServer " 
	        		    	 	+ strCSAddr_loc + " succeeded"));       
    				}//if
    				sleep(200);
    				   
    				tools.PrintDbgLn("cs_model = " + Global.cs_model, admin);
    				
    			    // The address is stored as the current device only after the checks pass,
    			    // which is the value OpenCSConnection reads on the next open.
    			    ini.SetCSCurrentDevice(strCSAddr_loc);		    	
    			    if (cloneWiz_ptr == null) {
    			    	// A false b_showMessage suppresses the success dialog for this one
    			    	// connection, because it is set back to true right after.
    			    	if (Global.b_showMessage) {
        			    	tools.DisplayInfoMsg (admin, "Specified CryptoServer connected");
    			    	}//if
    			    }//if	  	
				    Global.b_showMessage = true;
				    Global.cs_opened=true;	
        		}//if
    		} 
			catch (Exception e) {
    			// Any exception ends the branch with an error dialog and no open connection, and
    			// returns "" so run shows nothing further.
    			JOptionPane.showMessageDialog(parent, e.getMessage(), 
    					"CryptoServer Administration Error Message", 
    					JOptionPane.ERROR_MESSAGE);
				cs_handle = -1;
    	    	sleep(100);
    	    	GUIStatusEnd();    	
				return "";
			} 
    		//--------------------
		    return "";
		} else if (str_cs_fct.compareTo(strGetMsg) == 0){ 
	    		// Polls CSGetMsg until it returns empty text ten times in a row, and any non-empty
	    		// reply resets the count. Each round waits 300 ms in total, so the loop ends about
	    		// three seconds after the messages stop.
	    		int     i_zaehlen = 10;
	    		String strMsg     = "";
	    		String strMsgBufferOld     = " ";
	    		
	    		while(true) {         
		    		strMsg = CSJApi.CSGetMsg(); 
		    		
		    		if ( strMsg.length() == 0 ) { 
		    			i_zaehlen--;				
		    			if (i_zaehlen == 0) {       
		    				break; 
		    			}//if
		    		} else {                      
		    			i_zaehlen = 10;				
		    		}//if                          
		    		  
		    		sleep(50);
		    		// Each reply holds the whole text so far, so only the new tail is shown. For
		    		// example, after "abc" a reply of "abcde" shows "de"; a reply that is not
		    		// longer than the previous one shows nothing.
		    		if (strMsg.length() > strMsgBufferOld.length()) {
		    			strMsgBuffer  = strMsg.substring(strMsgBufferOld.length(), strMsg.length());	
		    		} else {
		    			strMsgBuffer  = "";	
		    		}//if
		    		strMsgBufferOld = strMsg;
		    		try {
		    			// invokeAndWait holds the poller until the info field is updated, so
		    			// strMsgBuffer is not overwritten by the next round before it is shown.
		    			EventQueue.invokeAndWait(new Runnable() {
		    			    public void run() {
					
		    			    	SetInfoField(strMsgBuffer);		
				
		    			    }
		    			});
		    		} catch (InterruptedException e) {
		    			e.printStackTrace();
		    		} catch (InvocationTargetException e) {
		    			e.printStackTrace();
		    		}//try
		    		sleep(250);
	    		}//while
				return "";	
		} else if (str_cs_fct.compareTo(strBLClear) == 0){ 
			// Only the wording depends on clear_state 2; the value itself goes unchanged to
			// CSBLClear.
			if (CAT.clear_state != 2) {
				SetInfoField(tools.PrepareText("", "Clear CryptoServer"));    
			} else {                            
				SetInfoField(tools.PrepareText("", "Clear CryptoServer to Factory Setting"));	    	                       
			}//if	                        
			
    		String strPwd = null;
    		// A null result from the password dialog means the user cancelled and ends the
    		// command; an empty password is sent as null.
    		if (CSJApi.CSLANNeedsPassword()) {
    			strPwd = tools.ShowPwdInputDlg(parent, "Password Input for CryptoServer LAN Access");
    			if (strPwd == null) {
	    	    	return DefaultEnd("", "Reboot of CS LAN canceled");
    			} else if (strPwd.length() == 0) {
    				strPwd = null;
    			}//if
    		}//if

    		GUIStatusStart();
    		
    	    strCSReply = CSJApi.CSBLClear(strPwd, CAT.clear_state);
	    	sleep(100);
	    	GUIStatusEnd();
			String strMeldung = null;
			if (CAT.clear_state != 2) {
    			strMeldung = "All data and firmware successfully deleted.\r\nCryptoServer cleared.";
			} else {
    			strMeldung = "All data successfully deleted.\r\nCryptoServer cleared to factory setting.";
			}//if
			// The success dialog appears only for an empty reply. DefaultEnd then puts either the
			// error reply or the success text into the info field.
			if (strCSReply.compareTo("") == 0) {
		            tools.DisplayInfoMsg (parent, strMeldung); 
			}//if
	    	sleep(100);
	    	return DefaultEnd(strCSReply, "Clear CryptoServer successful");
		} else if (str_cs_fct.compareTo(strBLResetAlarm) == 0){ 
			// Unlike the clear branch, the wait indicator starts before the password prompt; on
			// cancel, DefaultEnd ends it.
			GUIStatusStart();
			String strPwd = null;
    		if (CSJApi.CSLANNeedsPassword()) {
    			strPwd = tools.ShowPwdInputDlg(parent, "Password Input for CryptoServer LAN Access");
    			if (strPwd == null) {
	    	    	return DefaultEnd("", "Reboot of CS LAN canceled");
    			} else if (strPwd.length() == 0) {
    				strPwd = null;
    			}//if
    		}//if

    	    strCSReply = CSJApi.CSBLResetAlarm(strPwd);
	    	sleep(100);
	    	GUIStatusEnd();
			if (strCSReply.compareTo("") == 0) {
		            tools.DisplayInfoMsg (parent, "Successful reset of CryptoServer alarm"); 
			}//if
    		// A reply containing either of these codes is reported as "not in alarm state" and
    		// becomes "", so run shows no further dialog. Any other reply, including an empty one,
    		// is written to the info field and returned.
    		if ((strCSReply.indexOf("B0830006") != -1) || (strCSReply.indexOf("B0000107") != -1)) {
		    	tools.DisplayInfoMsg (parent, "CryptoServer not in alarm state"); 
		    	strCSReply = "";
    		} else {
				SetInfoField(tools.PrepareText(strCSReply, "CryptoServer Reset Alarm"));            
		    	sleep(100);
				GUIStatusEnd();
				return strCSReply;
    		}//if	
			return strCSReply;	
    	}//if    
		// An unknown command name shows an error and returns null.
		tools.DisplayErrorMsg (parent, "Application not found");
    	sleep(100);
    	GUIStatusEnd();
		return null;
    }

      /**
       * Posted with invokeLater so the wait indicator changes on the event thread; this thread
       * does not wait for it.
       */
      public void GUIStatusStart() {
		  EventQueue.invokeLater(new Runnable() {
			  public void run() {
			    tools.WaitStart();
			  }
		  });
      }
      
      /**
       * Creates a StatusNew that refreshes the status bar; run calls this only when n_runnings
       * reaches zero.
       */
      public  void SetStatusBar() {
    	  String strInfo = tools.GetDateTime();
    	  tools.PrintDbgLn("StatusThread Zeit: " + strInfo, admin);
    	  StatusNew statusThread = new StatusNew();
    	  statusThread.setNewValuesToStatusBar();	    	  
      }//SetStatusBar
      
      public void GUIStatusEnd() {
		  EventQueue.invokeLater(new Runnable() {
			  public void run() {
				  tools.WaitEnd();
			  }
		  });
      }
 
      /**
       * Blocks until the event thread has queued the end of the wait indicator and set the info
       * field: the reply if it starts with "Error", otherwise strMessage. Returns the error reply
       * for run to show, or "" so run shows nothing more.
       */
      public String DefaultEnd(final String strCSReply, final String strMessage) {

          try {
			  EventQueue.invokeAndWait(new Runnable() {
			      public void run() {
			    	  GUIStatusEnd();
	    			  if (strCSReply.indexOf("Error") == 0) {
			    		  tools.SetInfoField(strCSReply);
	    			  } else {
			    		  tools.SetInfoField(strMessage);	    				  
	    			  }//if
			      }
			  });
		  } catch (InterruptedException e) {
			e.printStackTrace();
		  } catch (InvocationTargetException e) {
			e.printStackTrace();
		  }//try
  		  if (strCSReply.indexOf("Error") == 0) {
          		return strCSReply;
  		  } else {
  			  return "";
  		  }//if
      }//DefaultEnd
      
      public void SetInfoField(final String strInfo) {
		  EventQueue.invokeLater(new Runnable() {
			  public void run() {
				  tools.SetInfoField(strInfo);
			  }
		  });
      }

      /**
       * Opens the device stored as current in the ini settings. Returns -1 when none is stored, it
       * is empty, the open fails, the model is rejected or an exception occurs, and 0 on success.
       */
      public int OpenCSConnection() {
    		tools.setDevicesToToolbar(admin);
    		String strDevicePath = null;
   		    if ((strDevicePath = ini.GetCSCurrentDevice()) == null) {
    		    return -1;
    		} else if (strDevicePath.compareTo("") == 0) {
      		    return -1;
   		    }//if
    		try{
       	      	// The connection timeout applies only to CSOpen; WORK_TIMEOUT is restored before
       	      	// the model is read.
       	      	CSJApi.SetTimeout(ini.GetConnectionTimeout()); 
  		    	// The CSOpen reply replaces strOpenError. When the open fails or the model is
  		    	// rejected, the address hint is appended, and the Open branch passes this text to
  		    	// DefaultEnd.
  		    	strOpenError =  CSJApi.CSOpen     (strDevicePath); 
	        	if (  (strOpenError.indexOf("Error")==0) 
	        	    ||(strDevicePath.length()==0)) { 
	        	    cs_handle = -1;  
	        	    Global.strCurrentCSAddr = ""; 
	    			Global.cs_opened=false;                  	
	        	} else {                                  
	        	    cs_handle = 0;                        
	        	    Global.strCurrentCSAddr = strDevicePath;	        	    
	        	}//if
      	      	CSJApi.SetTimeout(WORK_TIMEOUT); 

	        	if (cs_handle >= 0) {
		   	    	Global.cs_model = CSJApi.CSGetModel();
	    	    }//if
	    		if  (cs_handle < 0 || Global.cs_model < 2) {
	    			if (cs_handle >= 0) {
	    				tools.DisplayErrorMsg
	    				   (admin, "CAT versions 2.1.0.0 and higher do not support this model of CryptoServer.");
			    	}//if
				    Global.cs_opened=false;

				    strOpenError = strOpenError + "\r\nPlease check the CryptoServer address.";    
	    		    SetInfoField(tools.PrepareText(
		    	    		"", "Connection to CryptoServer " + strDevicePath + " failed"));                          
    	   	      	sleep(200);  		    		
	    			return -1;
	    		}//if			  				
	    		SetInfoField(tools.PrepareText
	    			("", "Connection to CryptoServer " 
    		         + strDevicePath + " succeeded"));                          
			    Global.cs_opened=true;
       	    } 
        	catch (Exception e) {
        	    JOptionPane.showMessageDialog(parent, e.getMessage(), 
        	    		"CryptoServer Administration Error Message", 
        	    		JOptionPane.ERROR_MESSAGE);
        	    return -1;
        	}//try
      return cs_handle;
      }//OpenCSConnection

}//class
