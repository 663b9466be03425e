package cat;

import java.util.Date;

/**
 * One record of the CryptoServer audit log, as shown in the audit table
 */
public class AuditEntry {

	/**
	 * The getters give these non-null defaults until a setter stores something else; only setDate
	 * turns a null argument back into its default.
	 */
	private Date date = new Date(0);
	private String user = "";
	private String cmd = "";
	private String returnvalue = "";
	private boolean errorFlag = false;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		// a line without a date is shown as the blank date pattern
		this.date = (date == null) ? new Date(0) : date;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getReturnvalue() {
		return returnvalue;
	}

	public void setReturnvalue(String returnvalue) {
		this.returnvalue = returnvalue;
	}

	public boolean getErrorFlag() {
		return errorFlag;
	}

	public void setErrorFlag(boolean errorFlag) {
		this.errorFlag = errorFlag;
	}
}
