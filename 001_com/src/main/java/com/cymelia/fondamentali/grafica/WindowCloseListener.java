/*
 * Routes the label editor's window-closing event to onWindowClosing, so the close button stores
 * the window placement as the dialog closes.
 */
package com.cymelia.fondamentali.grafica;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {

    final LabelEditorDialog dialog;

    WindowCloseListener(LabelEditorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        dialog.onWindowClosing(evt);
    }

}
