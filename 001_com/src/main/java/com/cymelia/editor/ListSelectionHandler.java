/*
 * List-selection listener that calls updateRowCountLabel on the editor for every selection change,
 * including intermediate adjusting events.
 */
package com.cymelia.editor;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListSelectionHandler implements ListSelectionListener {

    final LocalityEditor mainWindow;

    ListSelectionHandler(LocalityEditor mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        mainWindow.updateRowCountLabel();
    }
}
