package cat;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class Tools {

	String strPPTypeSafepad       = "Ingenico Safepad";
	String strPPTypeCP8           = "Bull CP8";
	String strPPTypeXiring        = "XIRING CP8";
	String strPPTypeReinerSCT     = "REINER SCT cyberJack";	
	String strPPTypeUtimacoCybOne = "Utimaco cyberJack One";
	String strPPTypeAuto          = "Autodetection";
	
	String strKeyTokenSC          = "Smartcard";  
	String strKeyTokenFile        = "Keyfile";
	String strOpen                = "Open";
	
	static      int     IsModulePresent = -1;
	static      boolean cs_open_ok      = true;  
	
	CSThread     open_thread;
	CAT          admin;
	IniSettings  ini = new IniSettings();
	
	String       strOpenError = "Error: Open a connection to CryptoServer failed!\r\n" + 
			                    "Please check the CryptoServer address.\r\n" +
			                    "(see File -- Address Settings)";	
	
  /** 
	 * This methode prints a debug string if the debug mode 
   * (-debug) is activated.
   * @param Debugtext clear text string
   * @param cat object/class for executing thread
   */
  public void PrintDbgLn( String Debugtext, CAT cat)
  {       
		if ( CAT.b_DEBUG)
			System.out.println(Debugtext);		
  }  
  
	public void DisplayOutput(Component parent, String Title, String strModule, String strMsg)
	{
		EasyOutput EOdlg = new EasyOutput(admin, Title, strModule, strMsg );
		EOdlg.setLocationRelativeTo(parent);                      
		// The dialog is modal, so setVisible blocks until it is closed.
		EOdlg.setModal(true);
		EOdlg.pack();
		EOdlg.setVisible(true);
	}	
	
  /** 
	 * This methode displays a pop-up window with an option pane 
   * which includes a YES- and NO-button
   * @param parent calling object/class
   * @param strMessage clear text string
   * @return choose of user
   */
	public int DisplayYesNoMsg(Component parent, String strMessage)
	{
		int result = JOptionPane.showConfirmDialog(parent, strMessage, "CryptoServer Administration",
 				                                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		return (result);		
	}

	
  /** 
	 * This methode displays a pop-up window with an option pane 
   * which includes an OK-button
   * @param parent calling object/class
   * @param strMessage clear text string
   * @return choose of user
   */
	public int DisplayInfOptMsg(Component parent, String strMessage)
	{
		// The result is 0 for OK and -1 if the dialog is closed.
		int result = JOptionPane.showConfirmDialog(parent, strMessage, "CryptoServer Administration Information",
				                                    JOptionPane.DEFAULT_OPTION, 
												    JOptionPane.INFORMATION_MESSAGE);
		return (result);
	}
	
	
  /** 
	 * This methode displays a pop-up window with an option pane 
   * which includes a OK-button
   * @param parent calling object/class
   * @param strMessage clear text string
   */
	public void DisplayInfoMsg(Component parent, String strMessage)
	{
		 JOptionPane.showMessageDialog(parent, strMessage, "CryptoServer Administration Information",
				                       JOptionPane.INFORMATION_MESSAGE);
	
	}		
	
  /** 
	 * This methode displays a pop-up window with an option pane 
   * which includes a OK-button and an error icon
   * @param parent calling object/class
   * @param strMessage clear text string
   */
	public void DisplayErrorMsg(Component parent, String strMessage)
	{
		 JOptionPane.showMessageDialog( parent, strMessage, "CryptoServer Administration Error",
				                        JOptionPane.ERROR_MESSAGE);
	}	

  /** 
	 * This method displays an information if the HSM in the FIPS error state.	
   * @param parent calling object/class
   * @param response string which should be proved
   */
	public boolean fipsErrorState(Component parent, String response, String caption)
	{
		// The marker may appear anywhere in the response. The error dialog is shown only when it
		// is found.
		if ( response.indexOf("function not available in FIPS") != -1 )
		{
		  DisplayErrorMsg(parent, caption + "\r\n" + response);
	      return true;
		}
		return false;
	}		
	

  /** 
   * This methode displays a pop-up window with an option pane 
   * which includes OK- and CANCEL-button and a entry field for an 
   * password.
   * @param parent calling object/class
   * @param strMessage clear text string
   * @return clear text string of input
   */
	public  String ShowPwdInputDlg(Component parent, String strMessage)
	{
		String result = "";
		Object[] options = 	{"OK","Cancel"};
		final JPasswordField jpf = new JPasswordField(40);
		Object[] stringArray = {jpf};
		int n = JOptionPane.showOptionDialog(parent, stringArray, strMessage, 
				JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
				null, options, null);	
		// Index 0 is the "OK" option. Cancel and closing the dialog (-1) both return null, while
		// OK on an empty field returns "".
		if (n == 0) 
		{
			char[] password = jpf.getPassword();
			result = new String(password);
			return (result);
		} else return (null);
	}	
	
	
  /** 
   * This methode displays a save-dialog and returns the path of
   * the selected file with extension.
   * @param parent calling object/class
   * @param strHeadline clear text string
   * @param strLastPath start path
   * @param strExtension string with extension
   * @param strExtensionText string with description of file filter
   * @return string with path of selected file
   */   
  public String ShowSaveDlg(Component parent, String strHeadline, String strLastPath,
		                    final String strExtension, final String strExtensionText)
  {
    // open file save dialog
    JFileChooser fileChooser = new JFileChooser(strLastPath);
	fileChooser.setDialogTitle(strHeadline);      
    fileChooser.setFileFilter( 
    	new javax.swing.filechooser.FileFilter() 
    	{
    		public boolean accept(File file) 
    		{
    			if (file.isDirectory()) 
    				return true;

    			// The file name is lowercased before the test, so the extension passed in must be
    			// lowercase to match files with any case.
    			if (strExtension != null && file.getName().toLowerCase().endsWith(strExtension)) 
	       		   return true;
		        	return false;
		    }
		    public String getDescription() 
		    {
		    	return strExtensionText;
		    }
    	});
    
	// A null extension switches the dialog to choosing directories only.
	if (strExtension == null)
    	fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    		
	int option = fileChooser.showSaveDialog(parent);
		// Cancel and an empty selection both return "" rather than null.
		if( option != JFileChooser.CANCEL_OPTION )
		{
		    if (fileChooser.getSelectedFile() != null)		          
			    {
        	  	String fName = fileChooser.getSelectedFile().getAbsolutePath();
			    	// The extension is appended only if it occurs nowhere in the path, compared
			    	// case-sensitively. For example, "report" with ".txt" becomes "report.txt",
			    	// while "report.txt" stays unchanged.
			    	if (strExtension != null && fName.lastIndexOf(strExtension) == -1)
			    		fName += strExtension;
			    	return (fName);
			    }
		    else 
		    	return ("");
        }
		else	
    		return("");
  }

  
  /** 
   * This methode displays a save-dialog and returns the path of
   * the selected file.
   * @param parent calling object/class
   * @param strHeadline clear text string
   * @param strLastPath start path
   * @param strFilename selected filename
   * @param strExtension string with extension
   * @param strExtensionText string with description of file filter
   * @return string with path of selected filename (Path+filename)
   */   
  public String ShowSaveDlgExt(Component parent, String strHeadline, String strLastPath,
		                  String strFilename, final String strExtension, final String strExtensionText)
  {
    // open file save dialog
    JFileChooser fileChooser = new JFileChooser(strLastPath);
	fileChooser.setDialogTitle(strHeadline);
	fileChooser.setSelectedFile(new File(strFilename));		      
    fileChooser.setFileFilter( 
    	new javax.swing.filechooser.FileFilter() 
    	{
    		public boolean accept(File file) 
    		{
    			if (file.isDirectory()) 
    				return true;

    			if (strExtension != null && file.getName().toLowerCase().endsWith(strExtension)) 
	       		   return true;
		        	return false;
		    }
		    public String getDescription() 
		    {
		    	return strExtensionText;
		    }
    	});
    
	if (strExtension == null)
    	fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    		
	int option = fileChooser.showSaveDialog(parent);
		if( option != JFileChooser.CANCEL_OPTION )
		{
		    if (fileChooser.getSelectedFile() != null)		          
			    {
        	  	String fName = fileChooser.getSelectedFile().getAbsolutePath();
			    	// The same appending rule applies as in ShowSaveDlg. The preset strFilename
			    	// only pre-fills the dialog.
			    	if (strExtension != null && fName.lastIndexOf(strExtension) == -1)
			    		fName += strExtension;
			    	return (fName);
			    }
		    else 
		    	return ("");
        }
		else	
    		return("");
  }

  
  /** 
   * This methode displays a open-dialog and returns the path of
   * the selected file.
   * @param parent Verweis auf das entsprechende Objekt
   * @param strHeadline Clear-Text String
   * @param strLastPath Pfad, der standardmäßig angezeigt werden soll
   * @param strExtension Extension der Datei
   * @param strExtensionText Beschreibung der Dateierweiterung
   * @return String mit Pfad(evtl. auch zusätzlich Dateinamen) der selektierten Datei
   */   
  public String ShowOpenDlg(Component parent, String strHeadline, String strLastPath,
		                    final String strExtension, final String strExtensionText)
  {
    // open file open dialog
    JFileChooser fileChooser = new JFileChooser(strLastPath);
	fileChooser.setDialogTitle(strHeadline);      
    fileChooser.setFileFilter( 
    	new javax.swing.filechooser.FileFilter() 
    	{
    		public boolean accept(File file) 
    		{
    			if (file.isDirectory()) 
    				return true;

    			// The filter reads strExtension directly. The directory-only mode below applies
    			// when it is null.
    			if (file.getName().toLowerCase().endsWith(strExtension)) 
	       		   return true;
		        	return false;
		    }
		    public String getDescription() 
		    {
		    	return strExtensionText;
		    }
    	});
    
	if (strExtension == null)
    	fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    		
	
	int option = fileChooser.showOpenDialog(parent);
		if( option != JFileChooser.CANCEL_OPTION )
		{
		    if (fileChooser.getSelectedFile() != null)		          
			    {
        	  	String fName = fileChooser.getSelectedFile().getAbsolutePath();
			    	return (fName);
			    }
		    else 
		    	return ("");
        }
		else	
    		return("");
  }
  
  
  /** 
   * This methode displays a open-dialog for selecting only
   * the path and returns the path of the selected path.
   * @param parent calling object/class
   * @param strHeadline Clear-Text String
   * @param strLastPath lastly opend path
   * @return String with path of the selected path
   */   
  public String ShowSelectPathDlg(Component parent, String strHeadline, String strLastPath)
  {
    // open directory selection dialog
    JFileChooser fileChooser = new JFileChooser(strLastPath);
	fileChooser.setDialogTitle(strHeadline);      
 
    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	fileChooser.setCurrentDirectory(new File(strLastPath));
	if ( fileChooser.showOpenDialog(parent) != JFileChooser.CANCEL_OPTION )
	{
		if (fileChooser.getSelectedFile() != null)		          
		    {                      	
			// This returns the path as chosen, which is not necessarily absolute.
			return (fileChooser.getSelectedFile().getPath());
		    }
		else
			return("");
    }
	else	
		return("");
  }  
	
	
  /** 
   * This methode prepares the administration gui to open a dialog
   * by showing a "wait bar" and disable all tool bar buttons.
   */ 
	public void WaitStart()
	{
		// start progress bar
		admin.progBar.setIndeterminate(true);
		// disable toolbars
		admin.EnableToolBars(false);
	} 
	
	
  /** 
   * This methode hides the "wait bar" and activates all 
   * tool bar buttons. It releases the administration gui
   * after it's locked with the WaitStart methode.
   */ 
	public void WaitEnd()
	{
		// end progress bar
		admin.progBar.setIndeterminate(false);
		// activate toolbars
		admin.EnableToolBars(true);	
	}
	
		
	public void setDevicesToToolbar(CAT cat)
	{
	  String strActDevice = "";
	  String strTmp       = "";
	  
	  String strCSAddr    = ini.GetCSDeviceList();
	  if ( strCSAddr.length() == 0 )
       return;
	  // try to split all addresses between the delimeter ";;"
	  String[] splits = strCSAddr.split(";;");
	  int      amount = splits.length;
	  if (amount == 0)
		return;
	  // This flag is true only while the items are replaced and is reset once the list is rebuilt.
	  Global.b_UpdateCBCSAddr = true;
	  // The combo box is only cleared once there is at least one address. An empty device list
	  // leaves the old entries in place.
	  cat.jCbStatCSAddr.removeAllItems();
	  // The current device is always added first.
	  strActDevice = "Device: "+ini.GetCSCurrentDevice();
	  cat.jCbStatCSAddr.addItem(makeObj(strActDevice));
	  for(int i=0; i<amount; i++)
	  {
		if ( splits[i] == null ) continue;
		strTmp = "Device: "+splits[i];
		// This skips the current device so it appears only once in the list.
		if (strTmp.compareTo(strActDevice) == 0 ) continue;
	    cat.jCbStatCSAddr.addItem(makeObj(strTmp));	    
	  }  
	  Global.b_UpdateCBCSAddr=false;
	}
	
	
	private Object makeObj(final String item) 
	{
	    // The anonymous wrapper compares by identity, so two entries with the same text remain
	    // separate combo box items.
	    return new Object() { public String toString() { return item; } };
	}
	
	
	/** 
	 * This methode creates the key token string for the alias
	 * or to read/write the keyfile.
	 * If the token is chipcard an error message will be displayed if
	 * it's not possible to read the pinpad type.
	 */	
	public String GetKeyToken(Component parent)
	{
	  // Every failure shows an error dialog and returns null, so callers must check for null
	  // before using the token.
	  String  strKeyToken   = ":cs2:";
	  String  str2   = ini.GetKindOfToken(admin);
	  
	  //set keytoken for chipcard
	  if (str2.compareTo(strKeyTokenSC) == 0)
	  {
         strKeyToken  = ini.GetPPType();
		 if ( strKeyToken == null )
		 {
			 DisplayErrorMsg(parent,"No valid PIN pad type available");
			 return (null);
		 }
		 // --- map the PIN pad type to its key token prefix
		 if ( strKeyToken.compareTo(strPPTypeAuto) == 0 )
			strKeyToken = ":cs2:auto:";
		 else
		 if ( strKeyToken.compareTo(strPPTypeUtimacoCybOne) == 0 )
			strKeyToken = ":cs2:cjo:";
		 else 
	     if ( strKeyToken.compareTo(strPPTypeReinerSCT) == 0 )
			strKeyToken = ":cs2:cyb:";
		 else 
		 if ( strKeyToken.compareTo(strPPTypeXiring) == 0 )
			strKeyToken = ":cs2:cp8:";
		 else
		 if ( strKeyToken.compareTo(strPPTypeSafepad) == 0 )
			strKeyToken = ":cs2:cp8:";
		 else
		 if ( strKeyToken.compareTo(strPPTypeCP8) == 0 )
			strKeyToken = ":cs2:cp8:";
		 else
		 {
			DisplayErrorMsg(parent,"No valid PIN pad type available");
			return(null);
		 }
		 // --- get com port and append to port
    	 str2 = ini.GetCOMPort();
	     if (str2 == null)
		 {
	  	    DisplayErrorMsg(parent,"No valid PIN pad port available");
	 	    return (null);
		 }	 
		 strKeyToken += str2;
	  }
	  else
	  if (str2.compareTo(strKeyTokenFile) == 0)
	  {
    	 // For a keyfile the token is the configured path itself, returned unchanged.
    	 strKeyToken = ini.GetADMINKeyFile();
		 if (strKeyToken == null)
		 { 
			 DisplayErrorMsg(parent,"No vaild path to Keyfile available");
			 return (null);
		 }	 
	  }
	  else 
	  {
		 DisplayErrorMsg(parent,"No valid smartcard or keyfile token available");
		 return (null);
	  }
	  return (strKeyToken);
	}
	
	
	/** 
	 * This methode connect to the HSM with thread (non gui dependence)
	 * @param parent calling component/object
	 */
	public void ConnectCS(Component parent)
	{
	    // start thread in background
	    open_thread = new CSThread(admin, parent, strOpen);
		// The connection runs on a background thread, so this returns at once. Each call replaces
		// open_thread.
		open_thread.start();		
	}
	
	
	/** 
	 * This methode creates the key token string for the PIN pad.
	 */		
	public String GetKeySCToken(Component parent)
	{
	  String strKeyToken = ":cs2:";
	  // get settings from ini file
	  String str0 = ini.GetPPType();
	  // This type-to-prefix mapping duplicates the one in GetKeyToken, and both must be kept in
	  // step.
	  if ( str0.compareTo(strPPTypeAuto) == 0 ) 
	     strKeyToken = ":cs2:auto:";	   
  	  else 	 
      if ( str0.compareTo(strPPTypeUtimacoCybOne) == 0 ) 
	     strKeyToken = ":cs2:cjo:";	   
  	  else 	 
  	  if ( str0.compareTo(strPPTypeReinerSCT) == 0 ) 
	     strKeyToken = ":cs2:cyb:";
  	  else 
  	  if ( str0.compareTo(strPPTypeXiring) == 0 )
	     strKeyToken = ":cs2:cp8:";
  	  else
  	  if ( str0.compareTo(strPPTypeSafepad) == 0 )
	     strKeyToken = ":cs2:cp8:";
  	  else 
	  if ( str0.compareTo(strPPTypeCP8) == 0 )  
	     strKeyToken = ":cs2:cp8:";	  
	  else
	  {
	 	 DisplayErrorMsg(parent,"No valid PIN pad type available");
		 return (null);
	  }	  
	  // get Com port and append to strKeyToken
      str0  = ini.GetCOMPort();
      if ( str0 == null )
       {
		 DisplayErrorMsg(parent,"No valid PIN pad port available");
		 return (null);
       }	 
	  strKeyToken  += str0;  
	  return ( strKeyToken );
	}		
				
	
	/** 
	 * This methode extracts the the HSM authentication state from 
	 * the given string.
	 * The CXI command "adm auth" returns the login status of the CryptoServer
	 * @param str String with "adm auth" return value
	 * @return String with message of authentication status
	 */	
	public String GetAuthState(String str)
	{
		// Only a response that starts with "Error" counts as failed. Otherwise the first 8
		// characters are shown, so the input must be at least 8 characters long.
		if (str.indexOf("Error") == 0)
		{
			return ("Login State: --------");
		}	  
	    else
	    	return ("Login State: " + str.substring(0, 8).toUpperCase());   
    	
	}
	
	
	/** 
	 * This methode extracts the the HSM NTP module availabilty from 
	 * the given string.
	 * The CXI command "adm ntp" returns error code if the
	 * NTP module is not present.
	 * @param str String with "adm vstat" return value
	 * @return true if NTP module is avaiable inside the HSM otherwise false
	 */	
	public boolean GetNTPMdlState(String str)
	{
		// if B0830006 exists the NTP module not available
		if (str.indexOf("B0830006") != -1)
	    {
		    // Any response without this code counts as present. Global.b_NTP_Present is updated on
		    // every call.
		    Global.b_NTP_Present = false;    
      	    return (false);
		}	  
	    else
	    {
	      Global.b_NTP_Present = true;
    	  return (true);   
	    }
	}		
	
	
	/** 
	 * This methode extracts the the HSM battery state from 
	 * the given string.
	 * The CXI command "adm vstat" returns the availabilty and  
	 * presence of the carrier battery.
	 * @param str String with "adm vstat" return value
	 * @return true if the battery is absent or low, otherwise false
	 */		
	public boolean GetBatteryProblem(String str)
	{
		String str2 = GetBatteryState(str);
		// Either word anywhere in the state text counts as a problem. Global.b_batt_problem is
		// updated on every call as a side effect.
		if ( ( str2.indexOf("absence") == -1 ) &&
			 ( str2.indexOf("low") == -1 ) )
	    {
	      Global.b_batt_problem = false;
    	  return (false);
	    }
		Global.b_batt_problem = true;
		return (true);
	}	
	
	
	/** 
	 * This methode extracts the the HSM battery state from 
	 * the given string.
	 * The CXI command "adm vstat" returns the availabilty and  
	 * status of the carrier battery but not tamper switch.
	 * @param str String with "adm vstat" return value
	 * @return String with message of battery status representative 
	 */		
	public String GetBatteryState(String str)
	{
		String 	strTmp1 = new String("");
		int iIndex = 0;
		
		// check if \n is available 
		iIndex = str.indexOf("\n");
		if (iIndex == -1)
		{
			strTmp1 = "unknown";
		}	
		else
		{	
		  // get the first line of the return value
		  if (str.indexOf("Carrier Battery: ") != -1) 		
             strTmp1 = str.substring(17, iIndex);
		  else
			 strTmp1 = "unknown";	  
		}
		// prepare return message
		return ( "Battery: " + strTmp1 );
	
	}
	
	
	/** 
	 * This methode extracts the the HSM mode from 
	 * the given string.
	 * @param str String with "adm vstat" return value
	 * @return String with message of HSM mode representative 
	 */		
	public String GetCSMode(String str)
	{
		String str0 = str.replaceAll(" ","");
		str0 = str0.substring( str0.indexOf("mode=") );
		// The 5 skips "mode=", and the end index drops the last four characters before the line
		// break. Spaces have already been removed, so "mode" and "=" may be separated by spaces in
		// the input. A missing "mode=" or newline throws StringIndexOutOfBoundsException.
		str0 = str0.substring(5,str0.indexOf("\n")-4);
		return ( "Mode: " + str0 );
	}	
	
	
	/* 
	 * This methode extracts the the Bootloader mode of a HSM from 
	 * the given string.
	 * The CXI command "stat" returns the availabilty and  
	 * current mode of the HSM but not tamper switch.
	 * @param str String with "adm stat" return value
	 * @return true if the actual HSM state is bootloader mode
	 */		
	public boolean GetBootloaderMode(String str)
	{
		// Only the line from the first "mode" to its line break is checked. Both "mode" and a
		// following newline must be present, or substring throws.
		String str0 = str.substring( str.indexOf("mode") );
		str0 = str0.substring(0,str0.indexOf("\n"));
		if ( str0.indexOf("Bootloader Mode") == -1 )
		{
			return ( false );
		}
		return ( true );
	}	
	
	
	/* 
	 * This methode extracts the the Maintenance mode of a HSM from 
	 * the given string.
	 * The CXI command "stat" returns the availabilty and  
	 * current mode of the HSM but not tamper switch.
	 * @param str String with "adm stat" return value
	 * @return true if the actual HSM state is maintenance mode
	 */		
	public boolean GetMaintenanceMode(String str)
	{
		String str0 = str.substring( str.indexOf("mode") );
		str0 = str0.substring(0,str0.indexOf("\n"));
		if ( str0.indexOf("Maintenance Mode") == -1 )
		{
			return ( false );
		}
		return ( true );
	}		
	

	/* 
	 * This methode extracts the alarm state.
	 * @param str String with "adm alarm" return value
	 * @return true if alarm is switch on otherwise false
	 */		
	public boolean GetAlarmState(String str)
	{
		// Any text on the alarm line other than "OFF" counts as on. Global.b_alarm mirrors the
		// result as a side effect.
		String str0 = str.substring( str.indexOf("alarm") );
		// get the first line of the return value
    	str0 = str0.substring(0,str0.indexOf("\n"));
		if ( str0.indexOf("OFF") == -1 )
		{
		  Global.b_alarm = true;
		  return ( true );
		}	
		Global.b_alarm = false;
		return ( false );
	}	
	

	/* 
	 * This methode extracts the the alarm and returns a label representative
	 * @param str String with "adm alarm" return value
	 * @return label representative
	 */		
	public String GetAlarmStateText(String str)
	{
		String str0 = str.substring( str.indexOf("alarm") );
		// get the first line of the return value
    	str0 = str0.substring(0,str0.indexOf("\n"));
		if ( str0.indexOf("OFF") == -1 )
		{
		  return ( "Alarm: ON" );
		}	
		return ( "Alarm: OFF" );
	}	
	

	/** 
	 * This method extracts the current temperature of the HSM. 
	 * It handles the given return value of the CXI command "adm vstat"
	 * or "stat".
	 * @param str String with "adm vstat" return value
	 * @param Mode 0 = centigrade, 1 = fahrenheit
	 * @return String with temperature representative 
	 */		
	public String GetCSTemperature(String str, int Mode)
	{
		float 	fTmp = 0x0;
		double 	dTemp;
		String  strMsg = "temp=";
	
		// Spaces are removed first so that "temp = 25.5 [C]" still matches "temp=". The input must
		// contain both "temp=" and "[C]", or substring throws.
		String strTmp1 = str.replaceAll(" ","");
		int    iIndex  = strTmp1.indexOf(strMsg);
		
		// The 5 skips the length of "temp=".
		strTmp1 = strTmp1.substring(iIndex + 5);
		iIndex  = strTmp1.indexOf("[C]");					
		// get the value field from spcified line
		strTmp1 = strTmp1.substring(0,iIndex);			
		// Both Celsius branches return the same text. The placeholder "---" is passed through
		// unchanged.
		if ( Mode == 0 )
		{
		    if ( strTmp1.compareTo("---") == 0 )
		       return ( strTmp1 + " \u00B0C");
	        else
		       return ( strTmp1 + " \u00B0C");	   
		}
		else 
		{
		    if ( strTmp1.compareTo("---") == 0 )
		       return ( strTmp1 + " \u00B0F");
		    else
            {
			   // The device may report a decimal comma, and it is turned into a dot so that
			   // Float.parseFloat accepts "25,5".
			   fTmp  = Float.parseFloat(strTmp1.replaceAll(",","."));
		       // Converts to Fahrenheit and truncates to one decimal place without rounding. A
		       // reading of 25 gives 25 * 1.8 + 32 = 77.0.
		       dTemp = (int) ((fTmp * 1.8 + 32) * 10) / 10.0;
			   return ( String.valueOf(dTemp) + " \u00B0F");
		    }
		}   
	}
	

	/** 
	 * This method extracts the current temperature of the HSM. 
	 * It handles the given return value of the CXI command "adm vstat"
	 * or "stat". The value will be obtained in centigrade.
	 * @param str String with "adm vstat" return value
	 * @return integer value of current temperature of the HSM 
	 */		
	public int GetCSTemperatureValue(String str)
	{
		float 	fTmp;
		int   	TmpInt;
		String  strMsg = "temp=";
	
		String strTmp1 = str.replaceAll(" ","");
		int    iIndex  = strTmp1.indexOf(strMsg);
		strTmp1 = strTmp1.substring(iIndex + 5);
		iIndex  = strTmp1.indexOf("[C]");					
		// get the value field from spcified line
		if ( (iIndex != -1) && (strTmp1.indexOf("---") == -1) )
		{
		   strTmp1 = strTmp1.substring(0,iIndex);  		     
           fTmp    = Float.parseFloat(strTmp1.replaceAll(",","."));
   	       // The cast truncates toward zero, so 25.9 becomes 25. The value -1 is returned whenever
   	       // "[C]" is missing or the reading is "---".
   	       TmpInt  = (int) fTmp;
 		   return ( TmpInt );
		}
		else  
  	       return ( -1 );		
	}	
	
	
	/** 
	 * This method extracts the current ambient temperature of the HSM. 
	 * It handles the given return value of the CXI command "adm vstat"
	 * or "stat"  
	 * @param str String with "adm vstat" return value
	 * @return String with temperature representative 
	 */		
	public String GetCSTemperatureValueEx(String str)
	{
		float 	fTmp;
		int   	TmpInt;
		
		String  strMsg = "temp=";
		String  strMsgValue = "Temp.: ";
	
		String strTmp1 = str.replaceAll(" ","");
		int    iIndex  = strTmp1.indexOf(strMsg);
		String strValue = strTmp1.substring(iIndex + 5);
		int iIndex2 = strValue.indexOf("[C]");					
		// no value available if "[C]" is missing or the value is "---"
		if ( (iIndex2 == -1) || (strValue.indexOf("---") != -1) )
          TmpInt = -1;
		else
		{			
           fTmp   = Float.parseFloat(strValue.substring(0,iIndex2).replaceAll(",","."));
   	       TmpInt = (int) fTmp;			
		}
		// prepare return message
		if ( TmpInt == -1 )
  		   strMsgValue = strMsgValue + "---";
		else  
		{
		   // temperature value available
		   strMsgValue = strMsgValue + GetCSTemperature(strTmp1,0);
		   // additional as fahrenheit
		   strMsgValue = strMsgValue + "   " + GetCSTemperature(strTmp1,1);
		}   
		return (strMsgValue);	
	}	
	
	
	/** 
	 * This methode writes a given string into the command console of the 
	 * main window
	 * @param str clear text string which displayed in console area
	 */	
	public void SetInfoField( String str )
	{
        CAT.jTextArea.append(str);
        // Moving the caret to the end scrolls the console to the newest text.
        CAT.jTextArea.setCaretPosition(CAT.jTextArea.getDocument().getLength());
	}
	
	
	/** 
	 * This methode creates a info string for the console of 
	 * the main window.
	 * @param strText clear text string
	 * @param strAction string for console message
	 * @return clear text information 
	 */
	public String PrepareText(String strText, String strAction)
	{		
		// The block starts with a blank line and two header lines. Empty text leaves just the
		// header.
		String strInfo = "\r\n\r\n"; 		
		strInfo += "=== " + this.GetDateTime() + " ===\r\n";		
		strInfo += "=== " + strAction + " ===\r\n";
		if (strText.compareTo("") != 0)
			strInfo += strText;
		return (strInfo);
	}
	

	/** 
	 * This methode creates a current date and times string for
	 * the console of the main window.
	 * @return clear text with current date and time 
	 */
	public String GetDateTime()
	{
		// English is used regardless of the system locale, so console timestamps look the same on
		// every machine. The default time zone is applied.
		Calendar cal = new GregorianCalendar(TimeZone.getDefault());
		DateFormat dfDate = DateFormat.getDateTimeInstance(
		         			DateFormat.FULL, 
		         			DateFormat.LONG, 
		         			Locale.ENGLISH); 
		return ( dfDate.format(cal.getTime()) );
	}
	
	
	/** 
	 * This methode returns the PIN pad command string for
	 * the CXI.
	 * @return PIN pad command string in hex 
	 */
	public String GetPINPadCmd()
	{
	  String str1  = ini.GetPPType();
	  if ( str1 == null )
		return (null);
	  // A fixed command is returned whenever a PIN pad type is configured, and null otherwise.
	  return ("0301"); 
	}
	
	
	/** 
	 * @return show type of operating system 
	 */	
	/* Methode zur Erkennung des Windows Betriebssystems.
	 * @return Angabe über Windows BS
	 */
	public boolean WindowsOS()
	{
		// The os.name property must start with "Windows".
		if ( System.getProperty("os.name").indexOf("Windows") == 0 )
			return (true);
		else
			return (false);
	}
	
	
	/** 
	 * This methode converts a string in hex including fix length
	 * to a byte field
	 * @param str string in hex representation
	 * @return byte field out of hex string representation
	 */
	public static byte[] HexStringToByte(String str, byte b_Arr[])
	{
		String str1 		 = null;
		int    iLen          = 0x0;
		int 	b_ArrIndex = 0;
		// Two hex digits become one byte, and a trailing odd digit is parsed on its own, so "1A2"
		// fills b_Arr[0] = 0x1A and b_Arr[1] = 0x02. The caller must supply b_Arr with at least
		// (length + 1) / 2 bytes. The same array is returned. A non-hex character throws
		// NumberFormatException.
		for ( int i=0; i<=str.length()-1; i=i+2)
		{
			
		     // a trailing odd character is converted on its own
		     iLen  = 1;
  	    	 if ( i==(str.length()-1) )
		     	str1 = str.substring(i,i+iLen);
			 else
		     	str1 = str.substring(i,i+2);
			// Values above 0x7F wrap when cast, so "FF" parses to 255 and is stored as the byte
			// -1.
			b_Arr[b_ArrIndex]  = (byte) Integer.parseInt(str1,16);
			b_ArrIndex++;
		}
		return (b_Arr);
	}
	
	
	/** 
	 * This methode returns the first integer found in the given
	 * message, or -1 if there is none.
	 */
	public int filterIntsInString(String message)
    {
        int result = -1;
        // The first signed integer wins, so "code -12 at 3" gives -12. A number outside the int
        // range throws NumberFormatException.
        Pattern pattern = Pattern.compile("[+-]?[0-9]+");
        Matcher matcher = pattern.matcher(message);
        if(matcher.find())
            result = Integer.parseInt(matcher.group(0));
        return result;
    }
	
	public String ByteToString(byte[] b_Arr, int iSize, int iOffset )
	{
		String 		str = "";
	    char 		c   = 0x0;
	    
		 // extract name from array
	     for (int i=0; i<iSize; i++)
	     {               
	       // check for characters or number
 		   if ( b_Arr[i+iOffset] == 0x0 )
    	      c = ' ';
 		   else
	          c = (char) b_Arr[i+iOffset]; 
	       str  = str + c;               
	     }                  
		 return (str);	
	}
	
	public String convertByteToString(byte[] b_Arr)
	{
		String 		str = "";
		char 		c   = 0x0;
	    
		 // extract name from array
	     for (int i=0; i<b_Arr.length; i++)
	     {               
	       // check for characters or number
	       if ( b_Arr[i] != 0x0)
	       {	
	          c = (char) b_Arr[i]; 
	          str  = str + c;
	       }	
	     }                  
		 return (str);	
	}	
	
	
	public String HexByteToString(byte[] b_Arr, int iSize, int iOffset)
	{
		String str = "";
		int   X = 0;
		
		for (int i=0; i<iSize; i++)
		{
		   // Byte.toString gives the signed decimal value and the mask brings it back to 0..255,
		   // so the byte -1 becomes 255 and is written as "ff". Output is lowercase with two
		   // digits per byte, 2 * iSize characters from b_Arr[iOffset] onward.
		   X = Integer.parseInt(Byte.toString(b_Arr[i+iOffset]),10) & 0xFF;
		   if (Integer.toHexString(X).length() == 1)
		     str = str + "0" + Integer.toHexString(X);
		   else
		     str = str + Integer.toHexString(X);	
		}
		return (str);	
	}
	
	
	public String AsciiStringToHexString(String str)
	{
		String strHex = "";
		char   c      = 0x0;
		
		int Length  = str.length();
		for (int i=0; i< Length; i++)
		{
		    c = str.charAt(i);
		    // Characters below 0x10 get a leading zero, so "A\n" becomes "410a". Output is
		    // lowercase.
		    strHex = strHex + (c < 0x10 ? "0" : "") + Integer.toString(c,16);
		} 
		return (strHex);	
	}
	
	/** 
	 * This methode extracts and converts the integer field
	 * of 3 bytes out of a given byte array. The byte array
	 * starts at the given offset. 
	 * @param b_Arr byte array
	 * @param offset offset in array
	 * @return integer of byte array in specified size
	 */
	public int Byte3ToInt(byte[] b_Arr, int offset)
	{
		int result;
	
		// get length from response byte field
	    result = ( ((b_Arr[0+offset] & 0xFF) << 16) + 
		           ((b_Arr[1+offset] & 0xFF) << 8)  +
		           (b_Arr[2+offset] & 0xFF) );
	    return ( result );
	}
	
	
	/** 
	 * This methode extracts and converts the integer field
	 * of 2 bytes out of a given byte array. The byte array
	 * starts at the given offset. 
	 * @param b_Arr byte array
	 * @param offset offset in array
	 * @return integer of byte array in specified size
	 */
	public int Byte2ToInt(byte[] b_Arr, int offset)
	{
		int result;
	
		// get length from response byte field
	    result = ( ((b_Arr[0+offset] & 0xFF) << 8) + 
		           (b_Arr[1+offset] & 0xFF) );
		return ( result );
	}
	
	
	
	/* Methode um Anwendung um Zeit zu stoppen. 
	 * @param ms Millisekunden 
	 */
	
	/** 
	 * This methode pauses the actual thread for a defined 
	 * time periode. It releases the application from typical
	 * blocking for a defined time. 
	 * @param ms Millisekunden
	 */
	public void Sleep( int ms )
	{
		try
		{
			// An interruption ends the pause early, and its message is printed.
			Thread.sleep( ms );
		}
		catch( InterruptedException ex )
		{ 
			System.out.println(ex.getMessage()); 
		}
	}
	
	
	/* Methode überprüft das übergebene File. Falls dieses bereits existiert,
	 * wird der Anwender gefragt, ob er dieses überschreiben will.
	 * @param parent Verweis auf die aktuelle Komponente
	 * @param strPathFname Pfad mit Dateiname
	 * @return true/false, je nachdem, ob User File überschreiben will
	 */
	public boolean askOverwriteFile(Component parent, String strPathFname)
	{
		File filetmp = new File(strPathFname);
		if (filetmp.exists() == true )
		{
			String strQuery = "-" + strPathFname + "- already exists. Do you really want to overwrite it?";
			int result = DisplayYesNoMsg(parent, strQuery);
			// 0 is YES_OPTION. A file that does not exist counts as permission to write.
			if (result == 0)
				return (true);
		    else
			    return(false);
		}
		return (true);
	}
	

	/* Methode schreibt den übergebenen String in das Backup-Logfile-File.
	 * @param strFile Pfad
	 * @param String String, der geschrieben werden soll
	 */
	public void WriteBackupEntry(String strFile, String String)
	{
	  try
	  {
	    RandomAccessFile f = new RandomAccessFile(strFile,"rw");
		// Truncating first leaves only the new string in the file. writeBytes keeps only the low
		// byte of each character. Mode "rw" creates the file if it is missing.
		f.setLength(0);
		f.writeBytes(String );
		f.close();
	  }
	  catch(IOException e)
	  {
	    DisplayErrorMsg( null, e.getMessage() );
	  }
	}
	
	
	/* Methode schreibt den übergebenen String in das übergebene File.
	 * @param strFile Pfad
	 * @param String String, der geschrieben werden soll
	 */
	public void AddFileEntry(String strFile, String String)
	{
	  try
	   {
	    RandomAccessFile f = new RandomAccessFile(strFile,"rw");
		long length = f.length();  // get length for appending file
		// Seeking to the current length makes the write an append.
		f.seek(length);
		f.writeBytes(String );
		f.close();
	   }
	  catch(IOException e)
	   {
	     DisplayErrorMsg( null, e.getMessage() );
	   }
	}	
	
	
	/* Methode zum Löschen einer Datei.
	 * @param strFile Pfad mit Dateiname
	 * @return ob File gelöscht werden konnte
	 */
	public boolean DeleteFile(String strFile)
	{
    	boolean success = false;
	  try
	  {
		// Open the file.
		File fTempFile = new File(strFile);	
	
		// A directory is rejected via an exception that is caught locally, so the method returns
		// false. A missing file also returns false.
		if (fTempFile.isDirectory()) 
			throw new IOException(
				"The given path is a file!"
			);
		if (fTempFile.exists() == false) 
		    return ( false );
		  	
	//Delete file.
	     success = fTempFile.delete();	
		}    
	  catch(IOException e)
	  {
		e.printStackTrace();
	  }
	  return ( success );	
	}
	
	
	/* Methode zum Lesen aus einer Datei.
	 * @param strFileName Filename
	 * @return String mit dem lesbaren Text aus String
	 */
	public String ReadStrFile(String strFileName)
	{	
		StringBuffer buf = new StringBuffer();
		try
		{
			// Open a stream for reading.
			FileReader fr = new FileReader(strFileName);					
			// Wrap the reader for easy use.
			BufferedReader br = new BufferedReader(fr);	
			
			String strTemp; // Used to hold each line
					
			// Read the lines.
			while((strTemp = br.readLine()) != null)
			{    
			  // Every line, including the last, ends with "\r\n" regardless of the file's own line
			  // endings. On a read error the text read so far is returned, which may be "".
			  buf.append(strTemp + "\r\n" );
			}    
			// Close file.
			fr.close();                
		}
		catch(IOException e)
		{
		   DisplayErrorMsg( admin, "Read error: \r\r" + e.getMessage() );
		}   
		// return string
  	    return ( buf.toString() );
	}
	//--- String-Testmethoden
	
	
	
	/* Methode überprüft übergebenen Character, ob
	 * dieser innerhalb des erlaubten Zeichenbereichs liegt.
	 * @param c Character, der überprüft werden soll
	 * @return true, falls character ok
	 */
	public boolean TestNameString( char c)
	{
		// The allowed name characters also include the German umlauts in both cases.
		String strRangeOk = " ()*+-.0123456789<=>ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00D6\u00DC\u00C4_abcdefghijklmnopqrstuvwxyz\u00F6\u00FC\u00E4"; // zusätzliche Sonderzeichen, mit Umlauten
		String str = String.valueOf(c);
		
		if ( strRangeOk.indexOf(str.substring(0,1)) == -1 )
			return (false);
		else
			return (true);
	}
	
	
	/* Methode überprüft übergebenen Character, ob
	 * dieser innerhalb des erlaubten Zeichenbereichs liegt.
	 * @param c Character, der überprüft werden soll
	 * @return true, falls character ok
	 */
	public boolean TestDezString( char c)
	{
		String strRangeOk = "0123456789";
		String str = String.valueOf(c);
		
		if ( strRangeOk.indexOf(str.substring(0,1)) == -1 )
			return (false);
		else
			return (true);
	}
	
	
	/* Methode überprüft übergebenen Character, ob
	 * dieser innerhalb des erlaubten Zeichenbereichs liegt.
	 * @param c Character, der überprüft werden soll
	 * @return true, falls character ok
	 */
	public boolean TestHEXString( char c)
	{
		String strRangeOk = "0123456789abcdefABCDEF";
		String str = String.valueOf(c);
		
		if ( strRangeOk.indexOf(str.substring(0,1)) == -1 )
			return (false);
		else
			return (true);
	}
	
	
	/* Methode überprüft übergebenen Character, ob
	 * dieser innerhalb des erlaubten Zeichenbereichs liegt.
	 * @param c Character, der überprüft werden soll
	 * @return true, falls character ok
	 */
	public boolean Test012String( char c)
	{
		String strRangeOk = "012";
		String str = String.valueOf(c);
		
		if ( strRangeOk.indexOf(str.substring(0,1)) == -1 )
			return (false);
		else
			return (true);
	}
	
	
	/* Methode überprüft übergebenes File. Wenn es bereits existiert,
	 * wird der Anwender gefragt, ob er es überschreiben will.
	 * @param parent Verweis auf aktuelles Objekt
	 * @param strPathFname Pfad mit Dateinamen
	 * @return true, wenn User es überschreiben will
	 */
	public boolean FileOverwrite( Component parent, String strPathFname )
	{
		boolean exists = false;
		int     answer = JOptionPane.NO_OPTION;
		String  message = "Do you want to overwrite the existing file --- " + strPathFname + " --- ?";
		
		File     tmp = new File(strPathFname);
		exists       = tmp.exists();

		if (exists == false)
		{
			return (true);
		}
		else
		{
			if ( exists == true ) // Rückfrage, ob User überschreiben will
				answer = DisplayYesNoMsg(parent, message);
				
			// Closing the dialog yields neither YES nor NO and is treated as "do not overwrite".
			if ( answer == JOptionPane.YES_OPTION )
				return (true);
			else
				return (false);
		}
	}
	
	
	/* Methode um übergebenen Pfad vom Dateinamen zu trennen.
	 * @param strString String, der überprüft werden soll
	 * @return Pfad ohne Dateiname
	 */
	public String ExtractFilenameFromDirPath( String strString )
	{
		String strTmp = "";
		int nLastSlash = 0;
		
		strTmp = strString;
		// Despite the method name, this returns the directory part. With separator "/",
		// "/home/u/a.key" becomes "/home/u". A string without a separator is returned unchanged.
		nLastSlash = strTmp.lastIndexOf(System.getProperty("file.separator"));
		
		if ( nLastSlash != -1 )
			strTmp = strTmp.substring(0, nLastSlash);
		
		return (strTmp);	    
	}
	
	
	/* Methode um abzufragen, ob unter Solaris JRE 1.5 gefahren wird.
	 * Diesbezüglich Infobox mit Hinweis, dass NumLock-Taste unter 
	 * Solaris ausgeschaltet werden muss
	 * @param parent Verweis auf übergeordneten Container für Informationsfenster
	 */
	public void CheckJREunderSolaris( Component parent )
	{
		String strJRE = System.getProperty("java.version");
		String strOS  = System.getProperty("os.name").toLowerCase();
		
		if ( strOS.indexOf("sunos") != -1 )
		{
			if (strJRE.indexOf("1.5.0") != -1)
				DisplayInfoMsg(parent, "Because of an issue in Java 1.5 (Bug ID 6173972) it is necessary to deactivate the Num Lock key.\r\n" +
									   "Otherwise it is not possible to use the Backspace and Delete key.");
		}
	}
	
	
	/* Methode um alle verfügbaren Fonts anzuzeigen.
	 */
	public void ShowAllAvailableFonts()
	{
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String fontNames[] = ge.getAvailableFontFamilyNames();
		for (int i = 0; i < fontNames.length; i++)
		  System.out.println(fontNames[i]);
	} 
	
	
	/* Methode um globalen Font festzulegen.
	 * @param font Font, der global verwendet werden soll
	 */
	public void SetFontGlobal(FontUIResource font)
	{
		Enumeration keys = UIManager.getDefaults().keys();
	    while (keys.hasMoreElements())
	    {
	        Object key = keys.nextElement();
	        Object value = UIManager.get (key);
	        // Only FontUIResource defaults are replaced, so fonts set explicitly on components are
	        // kept. Components already created keep their font until their UI is updated.
	        if (value instanceof FontUIResource)
	            UIManager.put(key, font);
	    }
	}
	
	
	/** 
	 * This methode creates a focus traversal policy which follows
	 * the given component order and skips disabled or hidden components.
	 * @param order JComponent[] components in traversal order
	 * @return FocusTraversalPolicy
	 */	
	public static FocusTraversalPolicy getFocusTraversal(final JComponent[] order)
	{
	 return new FocusTraversalPolicy()
			{
			        // The index lookups compare by equals, so each component should appear only
			        // once in the order.
			        List<JComponent> list = Arrays.asList(order);
	
			        @Override
			        public Component getFirstComponent(Container container)
			        {
			            // The order array must not be empty, because the first and last entries
			            // are read directly.
			            return order[0];
			        }
	
			        @Override
			        public Component getLastComponent(Container container)
			        {
			            return order[order.length - 1];
			        }
	
			        @Override
			        public Component getComponentAfter(Container container, Component component)
			        {
			            int idx = list.indexOf(component) + 1;
			            
			            // The modulo wraps the step after the last component back to index 0. A
			            // component not in the list has index -1 and so leads to the first
			            // component. For example, with order A, B, C and B disabled, the step
			            // after A is C.
			            if ((order[idx % order.length].isEnabled() == false) || (order[idx % order.length].isVisible() == false))
			            {
				            int next = idx;
				            idx = -1;
				            
				            // The search runs forward to the end of the array first, then wraps
				            // and scans from the start up to the current component.
				            while (next != order.length)
				            {
				            	if ((order[next].isEnabled() == true) && (order[next].isVisible() == true))
				            	{
				            		idx = next;
				            		break;
				            	}
				                next++;
				            }
				        	if ( idx == -1 )
				        	{
				                int first = list.indexOf(component);
				                
				                next = 0;
				                
				                while (next <= first)
				                {
				                	if ((order[next].isEnabled() == true) && (order[next].isVisible() == true))
				                	{
				                		idx = next;
				                		break;
				                	}
				                	next++;
				                }
				        	}     	
			            }
			            return order[idx % order.length];
			        }
	
			        @Override
			        public Component getComponentBefore(Container container, Component component)
			        {
			            int idx = (list.indexOf(component) - 1);
			            
			            // Adding order.length before the modulo wraps the step before index 0 to
			            // the last component. With order A, B, C and B disabled, the step before C
			            // is A.
			            if ((order[(idx + order.length) % order.length].isEnabled() == false) || 
			            	(order[(idx + order.length) % order.length].isVisible() == false))
			            {
			              int next = idx;
			              idx = -1;
			              while (next >= 0)
			              {
			            	if ((order[next].isEnabled() == true) && (order[next].isVisible() == true))
			            	{
			            		idx = next;
			            		break;
			            	}
			                next--;
			              }
				          if (idx == -1)
				          {
				                int first = list.indexOf(component);
				                
				                next = order.length - 1;
				                
				                // The wrap-around search runs from the end of the array back down
				                // to the current component.
				                while (next >= first)
				                {
				                	if ((order[next].isEnabled() == true) && (order[next].isVisible() == true))
				                	{
				                		idx = next;
				                		break;
				                	}
				                	next--;
				                }
				          }
			            }
			            return order[(idx + order.length) % order.length];
			        }
	
			        @Override
			        public Component getDefaultComponent(Container container)
			        {
			            return order[0];
			        }
	
			        @Override
			        public Component getInitialComponent(Window window)
			        {
			            return order[0];
			        }
			};
	}       
	
	
	/** 
	 * This methode set the target path for the ini- and temp file
	 * into the global class for easy writing and reading. If there
	 * is no ini- or temp file is available the default target path
	 * will be set.
	 * The user home path, current directory are verified.
	 */		
	public void setIniAndTempFilePaths()
	{
		String strTmpUserDir  = null;
		String strTmpUserHome = null;
		String strTmp         = null;
		
		strTmpUserDir = System.getProperty("user.dir");
		strTmpUserHome = System.getProperty("user.home");
		Global.strUserDir = strTmpUserDir;
		Global.strUserHome = strTmpUserHome;
		
		if (strTmpUserHome == null)
		  throw (new IllegalStateException("user.home == null"));
		// check if ini file exists (user.home)
		strTmp = strTmpUserHome + "//" + Global.strIniFileName;
		File fFilepath = new File(strTmp);
		// Lookup order is user.home, then user.dir, and finally a new empty file in user.home. The
		// audit log is always placed in the same directory as the chosen ini file.
		if(fFilepath.exists())
		{
			Global.strIniFileName    = strTmp;
			Global.strAuditLogFileName = strTmpUserHome + "//cs_cat_audit_log.tmp";
		} else {	
		    if (strTmpUserDir == null)
			   throw (new IllegalStateException("user.dir == null"));
			// check if ini file is available in user.dir
			strTmp = strTmpUserDir + "//" + Global.strIniFileName;
			File fFilepath2 = new File(strTmp);
			if (fFilepath2.exists())
			{
				// check if ini file is available in user.dir
				Global.strIniFileName    = strTmp;
				Global.strAuditLogFileName = strTmpUserDir + "//cs_cat_audit_log.tmp";
			} else {
				// ini file don't exists, so use the user.home directory as path				
				Global.strIniFileName      = strTmpUserHome + "//" + Global.strIniFileName;
				Global.strAuditLogFileName = strTmpUserHome + "//cs_cat_audit_log.tmp";
				// create empty file
                try {
                   fFilepath2 = new File(Global.strIniFileName);
                   // If creation fails, the stack trace is printed and startup continues with the
                   // path still set.
                   fFilepath2.createNewFile();
                } catch (IOException e) {
      		      
                    e.printStackTrace();
                }
			}	
		}	
	}	
}
