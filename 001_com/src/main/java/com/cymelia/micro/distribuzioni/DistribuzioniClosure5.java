package com.cymelia.micro.distribuzioni;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Table jTableAssignDistributionsDepartureInaccuracy of Distribuzioni: it shows the text of the cell under the mouse as its tool tip, since
 * the columns are narrow.
 */
class DistribuzioniClosure5 extends JTable {
	
	final Distribuzioni distribuzioni;
	
	DistribuzioniClosure5(Distribuzioni distribuzioni) {
		this.distribuzioni = distribuzioni;
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		Point p = e.getPoint();
		int row = rowAtPoint(p);
		int col = columnAtPoint(p);
		// rowAtPoint and columnAtPoint return -1 off the cells, for example below the last row;
		// null means no tip.
		if (row < 0 || col < 0)
			return null;
		// Row and column are view indices, which is what getValueAt expects after sorting or
		// column moves.
		Object value = getValueAt(row, col);
		return value == null ? null : value.toString();
	}
	
}
