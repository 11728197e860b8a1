/*
 * Menu action that passes its stored row indices, its index and the menu item's text to the
 * editor's setValueForRows.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

class FilterMenuItemListener implements ActionListener {

    final int[] indices;
    final int index;
    final LocalityEditor mainWindow;
    final JMenuItem menuItem;

    FilterMenuItemListener(LocalityEditor mainWindow, int[] indices, int index, JMenuItem menuItem) {
        this.mainWindow = mainWindow;
        this.indices = indices;
        this.index = index;
        this.menuItem = menuItem;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The item's text is read when the action fires, so later changes to the label are used.
        mainWindow.setValueForRows(indices, index, menuItem.getText());
    }

}
