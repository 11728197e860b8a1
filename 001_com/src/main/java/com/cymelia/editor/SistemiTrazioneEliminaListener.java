/*
 * Forwards action events to SistemiTrazioneDialog.onElimina; attached to jButtonElimina, it
 * removes the entry in the selected table row.
 */
package com.cymelia.editor;

class SistemiTrazioneEliminaListener implements java.awt.event.ActionListener {
    final SistemiTrazioneDialog dialog;

    SistemiTrazioneEliminaListener(SistemiTrazioneDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {
        dialog.onElimina(evt);
    }
}
