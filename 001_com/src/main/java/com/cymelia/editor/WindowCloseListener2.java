/*
 * Routes the ArcEditor window-close request to its onWindowClosing, so the placement is saved
 * before disposal.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener2 extends WindowAdapter {

    final ArcEditor owner;

    WindowCloseListener2(ArcEditor owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        owner.onWindowClosing(evt);
    }
}
