/*
 * Forwards every action event from the component it is attached to straight to the owner's
 * jButtonAnnullaActionPerformed, passing the event along unchanged.
 */
package com.cymelia.importazioni.RFI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaTreniDaTNazFilesAggiuntiviClosure4 implements ActionListener {
    final ImportaTreniDaTNazFilesAggiuntivi owner;

    ImportaTreniDaTNazFilesAggiuntiviClosure4(ImportaTreniDaTNazFilesAggiuntivi owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.jButtonAnnullaActionPerformed(evt);
    }
}
