/*
 * Hands the window-closing event to the frame's onWindowClosing handler; every other window event
 * falls to WindowAdapter's empty defaults and is ignored.
 */
package com.cymelia.presentation.periodicita.listeners;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {
    final SectionalRunningTimesFrame dialog;

    WindowCloseListener(SectionalRunningTimesFrame dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent windowEvent) {
        dialog.onWindowClosing(windowEvent);
    }
}
