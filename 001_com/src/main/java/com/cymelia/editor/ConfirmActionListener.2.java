package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the main window's save handler.
 */
class ConfirmActionListener implements ActionListener {

    final LocalityEditor mainWindow;

    ConfirmActionListener(LocalityEditor mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        mainWindow.onSaveClicked(e);
    }

}
