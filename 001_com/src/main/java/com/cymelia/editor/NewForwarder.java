package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Inoltra un ActionEvent al frame delle linee (LineeFrame).
 */
/*package*/ class NewForwarder implements ActionListener {

    /**
     * Lines frame that receives the new-line action.
     */
    final LineeFrame owner;

    NewForwarder(LineeFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Forwards the event unchanged to the frame's new-line handler.
        owner.onNew(evt);
    }

}
