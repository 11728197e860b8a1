/*
 * Key listener that forwards each key release, unchanged, to the editor's onFilterChanged handler.
 */
package com.cymelia.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyReleaseListener2 extends KeyAdapter {

    final LocalityEditor mainWindow;

    KeyReleaseListener2(LocalityEditor mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        mainWindow.onFilterChanged(e);
    }
}
