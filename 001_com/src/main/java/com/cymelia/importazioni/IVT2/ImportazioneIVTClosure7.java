/*
 * Action listener that sends each event to jComboBoxTipoArcoActionPerformed on the import form
 * given to its constructor.
 */
package com.cymelia.importazioni.IVT2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportazioneIVTClosure7 implements ActionListener {
    final ImportazioneIVT importazione;
    ImportazioneIVTClosure7(ImportazioneIVT importazione) {
        this.importazione = importazione;
    }
    public void actionPerformed(ActionEvent evt) {
        importazione.jComboBoxTipoArcoActionPerformed(evt);
    }
}
