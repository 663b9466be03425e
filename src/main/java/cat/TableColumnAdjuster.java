/*
 * Sizes each column to its widest content: the header, drawn by the column's own renderer or else
 * the header's default one, and every row's prepared cell plus the intercell spacing. The maximum
 * plus MARGIN becomes both the preferred and the current width.
 */
package cat;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sets the width of each column of a table to the widest of its header and its cells
 */
public class TableColumnAdjuster {

	private static final int MARGIN = 6;

	private JTable table;

	public TableColumnAdjuster(JTable table) {
		this.table = table;
	}

	public void adjustColumns() {
		for (int column = 0; column < table.getColumnCount(); column++) {
			TableColumn tableColumn = table.getColumnModel().getColumn(column);
			TableCellRenderer renderer = tableColumn.getHeaderRenderer();
			if (renderer == null)
				renderer = table.getTableHeader().getDefaultRenderer();
			Component c = renderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, -1, column);
			int width = c.getPreferredSize().width;

			for (int row = 0; row < table.getRowCount(); row++) {
				c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
				// Example: a 40-pixel header with cells of 52 and 30 and a spacing of 1 gives 53,
				// so the column gets 59.
				width = Math.max(width, c.getPreferredSize().width + table.getIntercellSpacing().width);
			}
			tableColumn.setPreferredWidth(width + MARGIN);
			tableColumn.setWidth(width + MARGIN);
		}
	}
}
