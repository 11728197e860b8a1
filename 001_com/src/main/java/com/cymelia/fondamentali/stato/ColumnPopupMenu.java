/*
 * Popup that can highlight one of its items. setSelected marks the item in the selection model and
 * queues the path [popup, item] through SelectPathRunnable with invokeLater, so it is applied
 * after the caller shows the popup.
 */
package com.cymelia.fondamentali.stato;

import java.awt.Component;

import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

class ColumnPopupMenu extends JPopupMenu {
	final ColumnVisibilityModel columnModel;

	ColumnPopupMenu(ColumnVisibilityModel columnVisibilityModel) {
	  super();
	  columnModel = columnVisibilityModel;
	}

	public void setSelected(Component c) {
	  int i = getComponentIndex(c);
	  getSelectionModel().setSelectedIndex(i);
	  MenuElement[] menuelement = new MenuElement[2];
	  menuelement[0] = this;
	  menuelement[1] = getSubElements()[i];
	  SwingUtilities.invokeLater(new SelectPathRunnable(this, menuelement));
	}
}
