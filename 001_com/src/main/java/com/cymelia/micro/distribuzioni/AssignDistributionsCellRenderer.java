/*
 * Paints the cells of a table backed by AssignDistributionsTableModel: it resets the colors, lets
 * the default renderer fill the cell, then turns cells the model reports as unplanned operations
 * light gray unless their row is selected.
 */
package com.cymelia.micro.distribuzioni;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class AssignDistributionsCellRenderer extends DefaultTableCellRenderer
{
	private boolean isRowSelected(JTable table, int rowNumber)
	{
		int[] seletedRows = table.getSelectedRows();
		for (int selectedRow: seletedRows)
			if (selectedRow == rowNumber)
				return true;
		return false;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
												   Object value,
												   boolean isSelected,
												   boolean hasFocus,
												   int row,
												   int column)
	{
		// The table's model must be an AssignDistributionsTableModel, or this cast throws
		// ClassCastException.
		AssignDistributionsTableModel model = (AssignDistributionsTableModel)table.getModel();

		// Clear previous colors
		super.setBackground(null);
		// One renderer instance draws every cell, so a gray left from an earlier cell would carry
		// over without this reset.
		super.setForeground(null);
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// Check if cell need to be highlighted
		if (model.isCellCorrespondingToUnplannedOperation(row, column))
		{
			// Selected rows keep their selection color instead of the gray.
			if (!isRowSelected(table, row))
				this.setBackground(Color.LIGHT_GRAY);
		}
		
		return this;
	}
}
