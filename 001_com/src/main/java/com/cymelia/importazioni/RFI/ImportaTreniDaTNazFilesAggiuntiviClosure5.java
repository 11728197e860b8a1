/*
 * Forwards every action event from the component it is attached to straight to the owner's
 * jButtonApriClientiActionPerformed, passing the event along unchanged.
 */
package com.cymelia.importazioni.RFI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaTreniDaTNazFilesAggiuntiviClosure5 implements ActionListener {
    final ImportaTreniDaTNazFilesAggiuntivi owner;

    ImportaTreniDaTNazFilesAggiuntiviClosure5(ImportaTreniDaTNazFilesAggiuntivi owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.jButtonApriClientiActionPerformed(evt);
    }
}
