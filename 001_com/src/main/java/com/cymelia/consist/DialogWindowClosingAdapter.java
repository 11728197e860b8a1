/*
 * Routes the version dialog's window-closing event to its handleWindowClosing, so the window close
 * box runs the same close() path as the close button.
 */
package com.cymelia.consist;

import java.awt.event.WindowEvent;

/**
 * WindowListener for the version frame.
 */
class DialogWindowClosingAdapter extends java.awt.event.WindowAdapter {
    final VersionHistoryDialog dialog;
    
    DialogWindowClosingAdapter(VersionHistoryDialog dialog) {
        this.dialog = dialog;
    }
    
    public void windowClosing(WindowEvent evt) {
        dialog.handleWindowClosing(evt);
    }
}
