package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Inoltra un ActionEvent al frame delle linee (LineeFrame).
 */
/*package*/ class ExportForwarder implements ActionListener {

    /**
     * Lines frame that receives the export action.
     */
    final LineeFrame owner;

    ExportForwarder(LineeFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Forwards the event unchanged to the frame's export handler.
        owner.onExport(evt);
    }

}
