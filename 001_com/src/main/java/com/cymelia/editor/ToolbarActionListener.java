/*
 * Action listener that forwards each action event, unchanged, to the editor's onNewClicked
 * handler.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolbarActionListener implements ActionListener {

    final LocalityEditor mainWindow;

    ToolbarActionListener(LocalityEditor mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        mainWindow.onNewClicked(e);
    }
}
