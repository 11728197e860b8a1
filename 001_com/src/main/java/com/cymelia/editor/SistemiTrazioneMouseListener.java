/*
 * Passes table mouse clicks to SistemiTrazioneDialog.onTableMouseClicked, which acts only on
 * double-clicks over the colour column in editable scenarios.
 */
package com.cymelia.editor;

class SistemiTrazioneMouseListener extends java.awt.event.MouseAdapter {
    final SistemiTrazioneDialog dialog;

    SistemiTrazioneMouseListener(SistemiTrazioneDialog dialog) {
        super();
        this.dialog = dialog;
    }

    public void mouseClicked(java.awt.event.MouseEvent evt) {
        dialog.onTableMouseClicked(evt);
    }
}
