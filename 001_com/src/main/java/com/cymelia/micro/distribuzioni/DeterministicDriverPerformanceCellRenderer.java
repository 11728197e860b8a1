/*
 * Draws each table cell normally, then sets its text color to the color that the table model gives
 * for that row.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DeterministicDriverPerformanceCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		// The view row index is converted to the model index, so the colors follow the right rows
		// after sorting or filtering.
		super.setForeground(((DeterministicDriverPerformanceTableModel)table.getModel()).getRowColor(table.convertRowIndexToModel(row)));
		
		return this;
		
	}

}
