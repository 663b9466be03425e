package cat;

import javax.swing.RowFilter;

//create a new RowFilter object for filtering in the audit-log table
public class AuditRowFilter extends RowFilter<AuditTableModel, Integer> {
	private String cmdFilter;
	private String userFilter;
	private boolean errorFilterSet;
	private boolean noErrorFilterSet;
	private boolean userOk;
	private boolean cmdOk;
		
	AuditTableModel model;
	
	public AuditRowFilter(AuditTableModel model){
		this.model = model;
		
		// These starting values let every row through until a filter is set.
		userFilter = "allusers";
		cmdFilter = "all";
		
		errorFilterSet = false;
		noErrorFilterSet = false;
		
		userOk = false;
		cmdOk = false;
	}
	//set the command filter
	public void setCmdFilter(String cmd){
		
		cmdFilter = cmd.toString().replaceAll(" ","").toLowerCase();
		
	}
	//set the user filter
	public void setUserFilter(String user){
		
		userFilter = user.replaceAll(" ","").toLowerCase();
		
	}
	//filtering for user
	private void userRowFilter(Entry<? extends AuditTableModel, ? extends Integer> entry){
		
		// TableRowSorter passes the model row index, so these model lookups stay correct under any
		// sort order.
		int row = entry.getIdentifier(); //row index
		
        String compareString = ((String)model.getValueAt(row, AuditTableModel.COLUMN_USER)).replaceAll(" ","").toLowerCase();
		
        // The match is by substring after removing spaces and lowercasing, so a filter "ab" also
        // matches user "abc".
        if( userFilter.equals("allusers") )
        	userOk = true;
        else if ( compareString.indexOf(userFilter) != -1 )
          userOk = true;
        else
            userOk = false;
	}
	//filtering for command
	private void cmdRowFilter(Entry<? extends AuditTableModel, ? extends Integer> entry){
		
		int row = entry.getIdentifier(); //row index
		
        String compareString = ((String)model.getValueAt(row, AuditTableModel.COLUMN_CMD)).replaceAll(" ","").toLowerCase();
		
        if( cmdFilter.equals("all") )
        	cmdOk = true;
        else if((errorFilterSet && model.getEntry(row).getErrorFlag()) || //filter entry "Error" is selected
        		(noErrorFilterSet && model.getEntry(row).getErrorFlag()==false) ||  //filter entry "No Error" is selected
        		( ! errorFilterSet && (compareString.indexOf(cmdFilter) != -1) )) //filtering for "normal" commands like Set Time etc
          cmdOk =true;
        else
            cmdOk =false;		
	}
	
	@Override
	//global method for filters
	public boolean include(Entry<? extends AuditTableModel, ? extends Integer> entry) {
		
		// userOk and cmdOk are scratch fields, so both methods must run before they are read.
		userRowFilter(entry);
		cmdRowFilter(entry);	
		
		if( userOk == true && cmdOk == true ) return true;
		else
			return false;
	}
	//set error filtering
	public void setErrorFilter(boolean isSet){
		this.errorFilterSet = isSet;
	}
	
	//set no error filtering
	public void setNoErrorFilter(boolean isSet){
		this.noErrorFilterSet = isSet;
	}
	
}
