/*
 * Double-press handler: if the editing checkbox is not selected, it calls onModifyClicked on the
 * editor, and it consumes the event either way.
 */
package com.cymelia.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickListener extends MouseAdapter {

    final LocalityEditor mainWindow;

    DoubleClickListener(LocalityEditor mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (e.getClickCount() == 2) {
            if (!mainWindow.jCheckBoxEditingAbilitato.isSelected()) {
                mainWindow.onModifyClicked(null);
            }
            e.consume();
        }
    }
}
