/*
 * Turns a window-closing request into ShuntingFrame.onWindowClose, which saves placement, releases
 * the timetable and disposes the frame.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {

    final ShuntingFrame owner;

    WindowCloseAdapter(ShuntingFrame owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.onWindowClose(event);
    }
}
