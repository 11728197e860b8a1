/*
 * Forwards every action event from the component it is attached to straight to the owner's
 * jButtonLogFileActionPerformed, passing the event along unchanged.
 */
package com.cymelia.importazioni.RFI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaTreniDaTNazFilesAggiuntiviClosure6 implements ActionListener {
    final ImportaTreniDaTNazFilesAggiuntivi owner;

    ImportaTreniDaTNazFilesAggiuntiviClosure6(ImportaTreniDaTNazFilesAggiuntivi owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.jButtonLogFileActionPerformed(evt);
    }
}
