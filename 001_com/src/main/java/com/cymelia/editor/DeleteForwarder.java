package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Inoltra un ActionEvent al frame delle linee (LineeFrame).
 */
/*package*/ class DeleteForwarder implements ActionListener {

    /**
     * Lines frame that receives the delete action.
     */
    final LineeFrame owner;

    DeleteForwarder(LineeFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Forwards the event unchanged to the frame's delete handler.
        owner.onDelete(evt);
    }

}
