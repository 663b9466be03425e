package cat;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class AuditTable extends JTable {

	private static final long serialVersionUID = 1L;
	
	AuditDateRenderer dateRenderer = new AuditDateRenderer();

	/**
	 * Constructs a <code>JTable</code> that is initialized with
	 * <code>dm</code> as the data model, a default column model, and a
	 * default selection model.
	 * 
	 * @param dm the data model for the table
	 */
	public AuditTable(TableModel dm) {
		super(dm);
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		// The date column gets its own renderer; every other column falls back to the renderer
		// JTable chooses from the model's column class.
		switch (column) {
		case AuditTableModel.COLUMN_DATE:
			return dateRenderer;
		}
		return super.getCellRenderer(row, column);
	}

}
