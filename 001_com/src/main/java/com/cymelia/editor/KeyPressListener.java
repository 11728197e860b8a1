/*
 * Key listener that forwards each key press, unchanged, to the editor's onKeyPressed handler.
 */
package com.cymelia.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyPressListener extends KeyAdapter {

    final LocalityEditor mainWindow;

    KeyPressListener(LocalityEditor mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        mainWindow.onKeyPressed(e);
    }
}
