/*
 * Forwards each mouse click on the component it is registered on to onTableMouseClicked of the
 * GestoriFrame given at construction.
 */
package com.cymelia.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GestoriTableMouseListener extends MouseAdapter {

    final GestoriFrame owner;

    GestoriTableMouseListener(GestoriFrame owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        owner.onTableMouseClicked(e);
    }
}
