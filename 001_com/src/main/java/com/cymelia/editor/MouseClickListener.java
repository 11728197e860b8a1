/*
 * Mouse listener that passes every click, of any button or count, to the editor's showContextMenu.
 */
package com.cymelia.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MouseClickListener extends MouseAdapter {

    final LocalityEditor mainWindow;

    MouseClickListener(LocalityEditor mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        mainWindow.showContextMenu(e);
    }
}
