/*
 * Relays the window-closing event unchanged to the held RestoreDatabaseDialog's onWindowClosing;
 * other window events are ignored.
 */
package com.cymelia.main;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class RestoreWindowListener extends WindowAdapter {

    final RestoreDatabaseDialog dialog;

    RestoreWindowListener(RestoreDatabaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        dialog.onWindowClosing(evt);
    }
}
