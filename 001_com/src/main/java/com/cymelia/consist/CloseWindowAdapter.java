/*
 * Window listener that sends a closing request to the dialog's onWindowClosing, which closes it as
 * cancelled; other window events are ignored.
 */
package com.cymelia.consist;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseWindowAdapter extends WindowAdapter {

    private final DistributedLengtheningDialog dialog;

    CloseWindowAdapter(DistributedLengtheningDialog distributedLengtheningDialog) {
        this.dialog = distributedLengtheningDialog;
    }

    public void windowClosing(WindowEvent evt) {
        dialog.onWindowClosing(evt);
    }
}
