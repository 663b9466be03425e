/*
 * Reads and writes the program's settings as key/value pairs in a properties file named by
 * Global.strIniFileName. Each getter and setter wraps one key and goes through the static GetEntry
 * and SetEntry. Those two re-read the whole file on every call, and SetEntry also rewrites the
 * whole file. Many getters store their default the first time a key is missing, so the file fills
 * in as settings are read. GetEntry treats an empty stored value the same as a missing one. Both
 * are static synchronized, so calls within one JVM run one at a time; instances hold no state.
 */
package cat;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class IniSettings
{
  public void SetKindOfToken(String Token)
  {
    SetEntry("KeyToken", Token, null);
  }

  public String GetKindOfToken(Component component)
  {
    // The "smartcard" default is only returned, not written back, so the key stays absent until
    // SetKindOfToken stores one.
    String token = GetEntry("KeyToken");
    if(token == null) {
      token ="smartcard";
    }
	return token;
   }

  public String GetPackageFilePath()
  {
    String path = GetEntry("PackageFilePath");
    if(path == null) {
      String directory = System.getProperty("user.dir");
      // Default is the working directory plus a Windows-style "\Firmware"; for a working directory
      // C:\cat the stored path is C:\cat\Firmware.
      path = directory + "\\Firmware";
      SetEntry("PackageFilePath", path, null);
    }

    return path;
  }


  public void SetPackageFilePath(String path)
  {
    SetEntry("PackageFilePath", path, null);
  }

  
  public String GetLogFilePath()
  {
	     String path = GetEntry("LogFilePath");
	     if(path == null) {
	        String directory = System.getProperty("user.dir");
	        path = directory;
	        SetEntry("LogFilePath", path, null);
	     }
	     return path;
	  }
  
  public void SetLogFilePath(String path)
  {
    SetEntry("LogFilePath", path, null);
  }

  public String GetDiagFilePath()
  {
	     String path = GetEntry("DiagnosticFilePath");
	     if(path == null) {
	        String directory = System.getProperty("user.dir");
	        path = directory;
		    SetEntry("DiagnosticFilePath", path, null);
	     }
	     return path;
	  }

	 public void SetDiagFilePath(String path)
	  {
	    SetEntry("DiagnosticFilePath", path, null);
	  }

  public String GetAuditLogFilePath()
  {
     String path = GetEntry("AuditLogFilePath");
     if(path == null) {
        String directory = System.getProperty("user.dir");
        path = directory;
		SetEntry("AuditLogFilePath", path, null);
     }
     return path;
  }
  
  public void SetDBBackupFilePath(String path)
  {
    SetEntry("DBBackupFilePath", path, null);
  }

  public String GetDBBackupFilePath()
  {
     String path = GetEntry("DBBackupFilePath");
     if(path == null) {
        String directory = System.getProperty("user.dir");
        path = directory;
		SetEntry("DBBackupFilePath", path, null);
     }
     return path;
  }
  
  public void SetAuditLogFilePath(String path)
  {
    SetEntry("AuditLogFilePath", path, null);
  }
 
  public String GetBackupFilePath() {
     String path = GetEntry("BackupFilePath");
     if(path == null) {
        String directory = System.getProperty("user.dir");
        path = directory;
		SetEntry("BackupFilePath", path, null);
     }
    return path;
  }

  public void SetBackupFilePath(String path) {
      SetEntry("BackupFilePath", path, null);
  }

  public String GetLicenceFilePath() {
	     String path = GetEntry("LicenceFilePath");
	     if(path == null) {
	        String directory = System.getProperty("user.dir");
	        path = directory;
			SetEntry("LicenceFilePath", path, null);
	     }
	    return path;
  }

  public void SetLicenceFilePath(String path) {
	      SetEntry("LicenceFilePath", path, null);
  }
  
  public String GetCOMPort() {
	String com = GetEntry("PINPadPort");
	if(com == null) {
	   com="USB0";
	   SetEntry("PINPadPort", com, null);
	}
	if (com.compareTo("PPD") == 0)
	    com = "USB0@"+GetPPDParam();
    return com;
  }
  
  public void SetCOMPort(String com) {
      SetEntry("PINPadPort", com, null);
  }

   public String GetPPType() {
    String ptype = GetEntry("PINPadType");
    if(ptype == null) {
       ptype="Autodetection";
       SetEntry("PINPadType", ptype, null);
    }
    return ptype;
  }
  
  public void SetPPType(String ptype) {
      SetEntry("PINPadType", ptype, null);
  }
  
  public String GetPPDParam() {
	    String param = GetEntry("PinPadParam");
	    if(param == null) {
	       // Default written back on first read, like the path defaults above.
	       param="6070@127.0.0.1";
	       SetEntry("PinPadParam", param, null);
	    }
	    return param;
	  }
   
   public void SetPPDParam(String param) {
       SetEntry("PinPadParam", param, null);
  	   // Setting the parameter also sets the port to "PPD", so GetCOMPort returns the composed
  	   // "USB0@" form from then on.
  	   SetCOMPort("PPD");
   }

   public String GetADMINKeyFile() {
       String path = GetEntry("ADMINKeyFile");
       if(path == null) {
           String directory = System.getProperty("user.dir");
           path = directory;
			SetEntry("ADMINKeyFile", path, null);
       }
       return path;
     }

   public void SetADMINKeyFile(String path)
   {
     SetEntry("ADMINKeyFile", path, null);
   }
   
   public String GetUserKeyToken(String user) {
       // One key per user name, for example "User_alice"; there is no default, so an unknown user
       // gives null.
       return GetEntry("User_"+user);
   }
   
   public void SetUserKeyToken(String user,String token) {
       SetEntry("User_"+user, token, null);
   }
   
   public String GetUserKeyFile() {
       String path = GetEntry("UserKeyFile");
       if(path == null) {
           String directory = System.getProperty("user.dir");
           path = directory;
			SetEntry("UserKeyFile", path, null);
       }
       return path;
     }

   public void SetUserKeyFile(String path) {
     SetEntry("UserKeyFile", path, null);
   }

   public void SetNewUserProfile(String Profile) {   
           SetEntry("NewUserProfile", Profile, null);
   }

   public String GetNewUserProfile() {
       // No default; returns null until a profile has been stored.
       return GetEntry("NewUserProfile");
   }
   
   
   public void SetNewUserAuthMech(String AuthMech) {   
       SetEntry("NewUserAuthMech", AuthMech, null);
   }

   public String GetNewUserAuthMech() {
       return GetEntry("NewUserAuthMech");
   }

   
   
   public String GetMBKShareFile() {
       String path = GetEntry("MBKShareFile");
       if(path == null) {
           String directory = System.getProperty("user.dir");
           path = directory;
			SetEntry("MBKShareFile", path, null);
       }
       return path;
     }

   public void SetMBKShareFile(String path)
   {
     SetEntry("MBKShareFile", path, null);
   }

   public String GetFwDecKeyFile() {
       // The getter and SetFwDecKeyFile share the literal key "GetFwDecKeyFile", so both must use
       // the same spelling to see the same value.
       String path = GetEntry("GetFwDecKeyFile");
       if(path == null) {
           String directory = System.getProperty("user.dir");
           path = directory;
			SetEntry("GetFwDecKeyFile", path, null);
       }
       return path;
     }

   public void SetFwDecKeyFile(String path)
   {
     SetEntry("GetFwDecKeyFile", path, null);
   }

  public int GetConnectionTimeout() {
       int timeout;
       String to = GetEntry("ConnectionTimeout(msec)");
       // A missing timeout stores and returns 5000. A stored "2000" parses to 2000, while a
       // non-numeric value makes Integer.valueOf throw NumberFormatException to the caller.
       if(to == null ||
    	  to.compareTo("") == 0) {
    	  SetEntry("ConnectionTimeout(msec)",Integer.toString(5000), null);    	
    	  return 5000;
       } else {
           timeout = Integer.valueOf(to); 
       }
       return timeout;
     }  
  
  public void SetConnectionTimeout(String timeout) {   
      SetEntry("ConnectionTimeout(msec)", timeout, null);
  }
   
  public String GetCSDeviceList() {
      String list = GetEntry("CSDeviceList");
      // GetEntry turns a stored empty value into null, so while the list is empty this branch runs
      // and rewrites the file on every call.
      if (list == null) {
	    SetEntry("CSDeviceList", "", null);
	    list = "";
      }
      return list;
  }

  public void SetCSDeviceList(String list) {
      SetEntry("CSDeviceList", list, null);
  }

  public String GetCSCurrentDevice() {
      String device = GetEntry("CSCurrentDevice");
      if (device == null) {
	    SetEntry("CSCurrentDevice", "", null);
	    device = "";
      }
      if (device.length() == 0)
          return "";
      return device;
  }

  public void SetCSCurrentDevice(String device) {
      SetEntry("CSCurrentDevice", device, null);
  }

  /**
   * Sets one key while keeping all the others. A null item is ignored. If the file does not exist
   * yet, the write creates it with this key alone. sc_Commentar becomes the header comment that
   * Properties.store writes, and null gives none. I/O errors are printed to System.err and not
   * thrown, so callers cannot tell that a write failed.
   */
  public static synchronized void SetEntry(String sc_Entry, String sc_Item,
		   String sc_Commentar)
  {
    FileInputStream fileinputstream;
    FileOutputStream fileoutputstream;
    Properties properties = new Properties();
    if(sc_Item==null) return;

    try {
    	
      // The existing entries must be fully loaded before the output stream is opened, because
      // opening it truncates the file; reversing the order would lose every other setting.
      if((new File(Global.strIniFileName)).exists()) {
	        fileinputstream = new FileInputStream(Global.strIniFileName);
	        properties = new Properties();
	        properties.load(fileinputstream);
	        fileinputstream.close();
      }
      fileoutputstream = new FileOutputStream(Global.strIniFileName);
      properties.setProperty(sc_Entry, sc_Item);
      properties.store(fileoutputstream, sc_Commentar);
      fileoutputstream.close();
    } catch(FileNotFoundException filenotfoundexception) {
      System.err.println("Cannot find " + Global.strIniFileName);
    } catch(IOException ioexception) {
      System.err.println("I/O failed.");
    }
  }

  /**
   * Loads the whole file for each lookup. A missing file prints a message and gives null, and a
   * key stored with an empty value also gives null, so callers only see null or a non-empty
   * string.
   */
  public static synchronized String GetEntry(String sc_Entry)
  {
    String result = null;
    try {
      FileInputStream fileinputstream = new FileInputStream(Global.strIniFileName);
      Properties properties = new Properties();
      properties.load(fileinputstream);
      fileinputstream.close();
      result = properties.getProperty(sc_Entry);
      if(result != null && result.length()==0) result = null;

      return result;
    } catch(FileNotFoundException filenotfoundexception) {
      System.err.println("Can't find " + Global.strIniFileName);
    } catch(IOException ioexception) {
      System.err.println("I/O failed.");
    }
    return result;
  }
}
