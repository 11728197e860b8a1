/*
 * Passes each mouse click to ArchiEditor.onTableMouse; other mouse events keep MouseAdapter's
 * empty default handlers.
 */
package com.cymelia.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ArcoMouseAdapter extends MouseAdapter {

    final ArchiEditor target;

    ArcoMouseAdapter(ArchiEditor target) {
        this.target = target;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        target.onTableMouse(event);
    }
}
