/*
 * Item listener passing every ItemEvent to jCheckBoxTransitoSuColonnaItemStateChanged on the held
 * ImportazioneCircolatoTreno.
 */
package com.cymelia.importazioni.circolatoSenzaPianificato;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ImportazioneCircolatoTrenoClosure21 implements ItemListener {

    final ImportazioneCircolatoTreno treno;

    ImportazioneCircolatoTrenoClosure21(ImportazioneCircolatoTreno treno) {
        this.treno = treno;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        // Checking and unchecking both land here; the target reads the state itself.
        treno.jCheckBoxTransitoSuColonnaItemStateChanged(evt);
    }
};
