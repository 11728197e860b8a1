/*
 * Routes the window-closing event to SistemiTrazioneDialog.onWindowClosing; the dialog uses
 * DO_NOTHING_ON_CLOSE so that close() stores the layout before disposing.
 */
package com.cymelia.editor;

class SistemiTrazioneWindowClosingListener extends java.awt.event.WindowAdapter {
    final SistemiTrazioneDialog dialog;

    SistemiTrazioneWindowClosingListener(SistemiTrazioneDialog dialog) {
        super();
        this.dialog = dialog;
    }

    public void windowClosing(java.awt.event.WindowEvent evt) {
        dialog.onWindowClosing(evt);
    }
}
