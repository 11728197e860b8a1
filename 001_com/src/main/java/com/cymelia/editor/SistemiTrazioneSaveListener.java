/*
 * Forwards action events to SistemiTrazioneDialog.onSaveAction; attached to jButtonSalva, it hands
 * the timetable to SaveFeedback.showSaveResult through save.
 */
package com.cymelia.editor;

class SistemiTrazioneSaveListener implements java.awt.event.ActionListener {
    final SistemiTrazioneDialog dialog;

    SistemiTrazioneSaveListener(SistemiTrazioneDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {
        dialog.onSaveAction(evt);
    }
}
