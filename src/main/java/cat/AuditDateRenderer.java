/*
 * Table cell renderer for the audit log that shows dates as day, month, two-digit year and time. A
 * zero timestamp is shown as an underscore mask. Values of any other type appear as their toString
 * text.
 */
package cat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

public class AuditDateRenderer extends DefaultTableCellRenderer{
	private static final long serialVersionUID = 1L;
	DateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
	
	@Override
	  public void setValue(Object value) {
	    // Exact class equality means subclasses of Date fall through to toString instead of the
	    // date format.
	    if(value.getClass().equals(Date.class)) {
	    	// A time of zero, the epoch, stands for an empty date and gets the mask.
	    	if (((Date) value).getTime() == 0){
	    		this.setText( " __.__.__ __:__:__" );
	    	}else{
	    		this.setText(" " + dateFormat.format(value));
	    	}
	    } else {
		    this.setText(value.toString());
	    }	    
	  }	
}
