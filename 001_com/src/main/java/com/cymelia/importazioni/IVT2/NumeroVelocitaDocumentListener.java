/*
 * Calls aggiornaNumeroVelocita on the import form for every insertion, removal or attribute change
 * in the document it listens to, so the form's handler runs after any edit of that text.
 */
package com.cymelia.importazioni.IVT2;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class NumeroVelocitaDocumentListener implements DocumentListener {

    final ImportazioneIVT importazione;

    NumeroVelocitaDocumentListener(ImportazioneIVT importazione) {
        this.importazione = importazione;
    }

    public void insertUpdate(DocumentEvent e) {
        importazione.aggiornaNumeroVelocita();
    }

    public void removeUpdate(DocumentEvent e) {
        importazione.aggiornaNumeroVelocita();
    }

    public void changedUpdate(DocumentEvent e) {
        importazione.aggiornaNumeroVelocita();
    }

}
