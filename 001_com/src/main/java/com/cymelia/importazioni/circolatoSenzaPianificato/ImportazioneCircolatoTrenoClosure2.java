/*
 * Document listener that sends every insertion, removal and attribute change to aggiornaAnteprima
 * on the held ImportazioneCircolatoTreno, never reading the event.
 */
package com.cymelia.importazioni.circolatoSenzaPianificato;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ImportazioneCircolatoTrenoClosure2 implements DocumentListener {

    final ImportazioneCircolatoTreno treno;

    ImportazioneCircolatoTrenoClosure2(ImportazioneCircolatoTreno treno) {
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
