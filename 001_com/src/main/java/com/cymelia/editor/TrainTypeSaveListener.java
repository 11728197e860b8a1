/*
 * Forwards each save-button action to the handleSave method of the TipiDiArchiFrame it was
 * constructed with.
 */
package com.cymelia.editor;

class TrainTypeSaveListener implements java.awt.event.ActionListener {

    final TipiDiArchiFrame frame;

    TrainTypeSaveListener(TipiDiArchiFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        frame.handleSave(evt);
    }
}
