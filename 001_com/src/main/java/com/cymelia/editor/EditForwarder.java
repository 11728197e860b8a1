package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Inoltra un ActionEvent al frame delle linee (LineeFrame).
 */
/*package*/ class EditForwarder implements ActionListener {

    /**
     * Lines frame that receives the edit action.
     */
    final LineeFrame owner;

    EditForwarder(LineeFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Forwards the event unchanged to the frame's edit handler.
        owner.onEdit(evt);
    }

}
