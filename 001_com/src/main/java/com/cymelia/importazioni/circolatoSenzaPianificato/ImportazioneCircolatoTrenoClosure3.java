/*
 * Window adapter that overrides only windowClosing, forwarding it to formWindowClosing on the held
 * ImportazioneCircolatoTreno; other window events use WindowAdapter's empty defaults.
 */
package com.cymelia.importazioni.circolatoSenzaPianificato;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ImportazioneCircolatoTrenoClosure3 extends WindowAdapter {

    final ImportazioneCircolatoTreno treno;

    ImportazioneCircolatoTrenoClosure3(ImportazioneCircolatoTreno treno) {
        this.treno = treno;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        treno.formWindowClosing(evt);
    }
};
