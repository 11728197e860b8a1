package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Inoltra un ActionEvent al frame delle linee (LineeFrame).
 */
/*package*/ class ImportExcelForwarder implements ActionListener {

    /**
     * Lines frame that receives the import action.
     */
    final LineeFrame owner;

    ImportExcelForwarder(LineeFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Forwards the event unchanged to the frame's import handler.
        owner.onImportExcel(evt);
    }

}
