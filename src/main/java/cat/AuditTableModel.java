/*
 * Holds audit entries in insertion order and exposes them as a read-only four-column table.
 * Callers add or remove entries and then call updateView so that attached tables redraw, because
 * addEntry and DelRow fire no table events themselves.
 */
package cat;

import java.util.Date;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class AuditTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -6998200713945724643L;

	/**
	 * The header order must match the COLUMN_ indices below, which getValueAt and the table's
	 * renderer choice depend on.
	 */
	private String[] columnNames = { "Date/Time", "User", "Command/Event", "Return Value" };

	private Vector<AuditEntry> entries = new Vector<AuditEntry>();

	public static final int COLUMN_DATE      = 0;
	public static final int COLUMN_USER      = 1;
	public static final int COLUMN_CMD       = 2;
	public static final int COLUMN_RETURNVALUE = 3;

	public void addEntry(AuditEntry entry) {
		entries.add(entry);		
	}
	
	public AuditEntry getEntry(int i) {
		return entries.elementAt(i);
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}
	
	public void DelRow(int i_zeile) {
		entries.remove(i_zeile);
	}

	public Object getValueAt(int row, int col) {
		AuditEntry r = entries.elementAt(row);
		switch (col) {
			case COLUMN_DATE		: return r.getDate();
			case COLUMN_USER		: return r.getUser();
			case COLUMN_CMD			: return r.getCmd();
			case COLUMN_RETURNVALUE	: return r.getReturnvalue();
		}
		return null;
	}

	/**
	 * Reporting Date for the date column lets a table pick a date-specific renderer or sorter;
	 * every other column falls back to the superclass type.
	 */
	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
		case COLUMN_DATE:
			return Date.class;
		}
		return super.getColumnClass(column);
	}

	public int getRowCount() {
		return entries.size();
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	public void updateView() {
		fireTableDataChanged();
	}

}
