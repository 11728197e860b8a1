/*
 * Sends the window-closing event to closeFromWindow; with DO_NOTHING_ON_CLOSE set, this listener
 * is what saves state and disposes the dialog.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Listener per close da finestra
 *
 */
class TdsMinimiWindowListener extends WindowAdapter {

    final TdsMinimiDialog form;

    TdsMinimiWindowListener(TdsMinimiDialog form) {
        this.form = form;
    }

    @Override
    public void windowClosing(WindowEvent ev) {
        form.closeFromWindow(ev);
    }
}
