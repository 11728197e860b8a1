/*
 * Renders table cells with the default look, then colours cells that the AssignValuesTableModel
 * reports as invalid: red, or pink when their row is selected.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class DriverCellRenderer extends DefaultTableCellRenderer {
	
    /**
     * Converts the given model row to view order and checks it against the selected view rows;
     * returns false when nothing is selected.
     */
    private boolean isRowSelected(JTable table, int row) {
        int[] selectedRows = table.getSelectedRows();
        for (int selectedRow : selectedRows) {
            if (selectedRow == table.convertRowIndexToView(row)) {
                return true;
            }
        }
        return false;
    }

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		// IMPORTANTE: resetta colori di default
		super.setBackground(null);
		// The renderer is one component reused for every cell, so without this reset a red from an
		// earlier invalid cell would carry over to later cells.
		super.setForeground(null);
		
		AssignValuesTableModel tableModel = (AssignValuesTableModel) table.getModel();
		
		// Default rendering
		
		super.getTableCellRendererComponent(
				table, value, isSelected, hasFocus, row, column);

		// Color not valid values
		if (!tableModel.isValoreValido(table.convertRowIndexToModel(row), column)) {
			if(isRowSelected(table, table.convertRowIndexToModel(row))) {
				super.setBackground(Color.PINK);
			} else {
				super.setBackground(Color.RED);
			}
		}

		return this;
	}

}
