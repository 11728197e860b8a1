package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Inoltra un ActionEvent al frame delle linee (LineeFrame).
 */
/*package*/ class CreateTemplateForwarder implements ActionListener {

    /**
     * Lines frame that receives the create-template action.
     */
    final LineeFrame owner;

    CreateTemplateForwarder(LineeFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Forwards the event unchanged to the frame's create-template handler.
        owner.onCreateTemplate(evt);
    }

}
