/*
 * Editable table that shows a tooltip only over model column 2, using that cell's model value
 * after converting the view row and column under the mouse.
 */
package com.cymelia.consist;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.table.TableModel;

import com.cymelia.fondamentali.stato.EditableTable;

class ToolTipTable extends EditableTable {
	final EditorOrarioFamiglia editor;

	ToolTipTable(EditorOrarioFamiglia editor, TableModel model) {
		super(model);
		this.editor = editor;
	}

	@Override
	public String getToolTipText(MouseEvent e) {

		String tip = null;

		Point p = e.getPoint();

		int rowIndex = rowAtPoint(p);

		int colIndex = columnAtPoint(p);

		// A point outside every row (index -1), a table without a row sorter, or a null value
		// throws here and leaves the tip null.
		try {
			int modelRow = getRowSorter().convertRowIndexToModel(rowIndex);
			int realColumnIndex = convertColumnIndexToModel(colIndex);
			if (realColumnIndex == 2)
				tip = getModel().getValueAt(modelRow, realColumnIndex).toString();
		} catch (RuntimeException e1) {
			// cells without a value show no tooltip
		}

		return tip;
	}
}
