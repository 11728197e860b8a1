/*
 * Forwards the frame's window-closing event to formWindowClosing on the import form passed at
 * construction.
 */
package com.cymelia.importazioni.IVT2;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ImportazioneIVTClosure extends WindowAdapter {
    final ImportazioneIVT importazione;
    ImportazioneIVTClosure(ImportazioneIVT importazione) {
        this.importazione = importazione;
    }
    public void windowClosing(WindowEvent evt) {
        importazione.formWindowClosing(evt);
    }
}
