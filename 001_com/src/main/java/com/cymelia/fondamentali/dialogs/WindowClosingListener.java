/*
 * Passes window-closing events to ConfirmDialog.onWindowClosing, which treats closing as cancel
 * only while the Cancel button is visible.
 */
package com.cymelia.fondamentali.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingListener extends WindowAdapter {
    final ConfirmDialog dialog;
        
    WindowClosingListener (ConfirmDialog d) {
        dialog = d;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        dialog.onWindowClosing(evt);
    }  
}
