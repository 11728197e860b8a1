/*
 * Only windowClosing is overridden, so other window events do nothing here. Closing is routed to
 * the dialog's onWindowClosing.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DuplicaTreniDialog2WindowListener
        extends WindowAdapter {
    final DuplicaTreniDialog2 dialog;

    DuplicaTreniDialog2WindowListener(DuplicaTreniDialog2 duplicaTreniDialog2) {
        this.dialog = duplicaTreniDialog2;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.dialog.onWindowClosing(e);
    }
}
