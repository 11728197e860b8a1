/*
 * Forwards every key press to the frame's onChoosePathKey; key releases and typed keys use
 * KeyAdapter's empty defaults.
 */
package com.cymelia.bulkreroute;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ParentKeyListener extends KeyAdapter {

    final BulkRerouteFrame parent;

    ParentKeyListener(BulkRerouteFrame parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        parent.onChoosePathKey(e);
    }

}
