/*
 * Action listener that forwards each action event, unchanged, to the editor's
 * onDeleteUnusedClicked handler.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondaryActionListener implements ActionListener {

    final LocalityEditor mainWindow;

    SecondaryActionListener(LocalityEditor mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        mainWindow.onDeleteUnusedClicked(e);
    }

}
