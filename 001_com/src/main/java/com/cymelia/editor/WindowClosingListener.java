/*
 * Window listener that forwards each window-closing event, unchanged, to the editor's
 * onWindowClosing handler.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingListener extends WindowAdapter {

    final LocalityEditor mainWindow;

    WindowClosingListener(LocalityEditor mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        mainWindow.onWindowClosing(e);
    }
}
