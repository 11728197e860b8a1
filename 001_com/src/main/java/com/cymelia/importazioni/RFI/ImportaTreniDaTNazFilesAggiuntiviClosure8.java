/*
 * Forwards every action event from the component it is attached to straight to the owner's
 * jButtonApriCodiciImpostazioneActionPerformed, passing the event along unchanged and untouched.
 */
package com.cymelia.importazioni.RFI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaTreniDaTNazFilesAggiuntiviClosure8 implements ActionListener {
    final ImportaTreniDaTNazFilesAggiuntivi owner;

    ImportaTreniDaTNazFilesAggiuntiviClosure8(ImportaTreniDaTNazFilesAggiuntivi owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.jButtonApriCodiciImpostazioneActionPerformed(evt);
    }
}
