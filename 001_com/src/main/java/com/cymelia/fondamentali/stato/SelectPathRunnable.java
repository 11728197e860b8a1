/*
 * Runnable that sets the default MenuSelectionManager's selected path to the stored menu elements;
 * ColumnPopupMenu queues it to highlight an item.
 */
package com.cymelia.fondamentali.stato;

import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

class SelectPathRunnable implements Runnable {
	final MenuElement[] path;
	final ColumnPopupMenu popup;

	SelectPathRunnable(ColumnPopupMenu columnpopupmenu, MenuElement[] amenuelement) {
	  popup = columnpopupmenu;
	  path = amenuelement;
	}

	public void run() {
	  MenuSelectionManager.defaultManager().setSelectedPath(path);
	}
}
