/*
 * Forwards each delete-button action to the deleteSelected method of the TipiDiArchiFrame it was
 * constructed with.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrainTypeDeleteListener implements ActionListener {

    final TipiDiArchiFrame frame;

    TrainTypeDeleteListener(TipiDiArchiFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        frame.deleteSelected(evt);
    }
}
