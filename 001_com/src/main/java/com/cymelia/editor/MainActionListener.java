/*
 * Action listener that forwards each action event, unchanged, to the editor's onEditingToggled
 * handler.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MainActionListener implements ActionListener {

    final LocalityEditor mainWindow;

    MainActionListener(LocalityEditor mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        mainWindow.onEditingToggled(e);
    }
}
