package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Inoltra un ActionEvent al frame delle linee (LineeFrame).
 */
/*package*/ class CopyNamesForwarder implements ActionListener {

    /**
     * Lines frame that receives the copy-names action.
     */
    final LineeFrame owner;

    CopyNamesForwarder(LineeFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Forwards the event unchanged to the frame's copy-names handler.
        owner.onCopyNames(evt);
    }

}
