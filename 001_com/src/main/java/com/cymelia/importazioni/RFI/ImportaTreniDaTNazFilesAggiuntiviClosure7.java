/*
 * Forwards every item state change, selection and deselection alike, from the attached component
 * to the owner's jCheckBoxLogSuFileItemStateChanged, passing the event unchanged.
 */
package com.cymelia.importazioni.RFI;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ImportaTreniDaTNazFilesAggiuntiviClosure7 implements ItemListener {
    final ImportaTreniDaTNazFilesAggiuntivi owner;

    ImportaTreniDaTNazFilesAggiuntiviClosure7(ImportaTreniDaTNazFilesAggiuntivi owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        owner.jCheckBoxLogSuFileItemStateChanged(evt);
    }
}
