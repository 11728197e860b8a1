/*
 * Document listener that calls aggiornaAnteprima on the held ImportazioneCircolatoTreno for every
 * insertion, removal and attribute change, ignoring the event itself.
 */
package com.cymelia.importazioni.circolatoSenzaPianificato;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ImportazioneCircolatoTrenoClosure implements DocumentListener {

    final ImportazioneCircolatoTreno treno;

    ImportazioneCircolatoTrenoClosure(ImportazioneCircolatoTreno treno) {
        this.treno = treno;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        treno.aggiornaAnteprima();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        treno.aggiornaAnteprima();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        treno.aggiornaAnteprima();
    }
};
