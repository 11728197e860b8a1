/*
 * Action listener that sends each event to jButtonIVTInvActionPerformed on the import form given
 * to its constructor.
 */
package com.cymelia.importazioni.IVT2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportazioneIVTClosure2 implements ActionListener {
    final ImportazioneIVT importazione;
    ImportazioneIVTClosure2(ImportazioneIVT importazione) {
        this.importazione = importazione;
    }
    public void actionPerformed(ActionEvent evt) {
        importazione.jButtonIVTInvActionPerformed(evt);
    }
}
