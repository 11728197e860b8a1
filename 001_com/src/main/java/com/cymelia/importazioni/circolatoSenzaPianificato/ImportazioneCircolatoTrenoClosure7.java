/*
 * Item listener passing every ItemEvent to jCheckBoxLogSuFileItemStateChanged on the held
 * ImportazioneCircolatoTreno.
 */
package com.cymelia.importazioni.circolatoSenzaPianificato;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ImportazioneCircolatoTrenoClosure7 implements ItemListener {

    final ImportazioneCircolatoTreno treno;

    ImportazioneCircolatoTrenoClosure7(ImportazioneCircolatoTreno treno) {
        this.treno = treno;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        // Checking and unchecking both land here; the target must check the state.
        treno.jCheckBoxLogSuFileItemStateChanged(evt);
    }
};
