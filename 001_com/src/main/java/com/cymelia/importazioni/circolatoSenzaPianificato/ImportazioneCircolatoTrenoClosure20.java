/*
 * Item listener passing every ItemEvent to jRadioButtonArrivoPartenzaItemStateChanged on the held
 * ImportazioneCircolatoTreno.
 */
package com.cymelia.importazioni.circolatoSenzaPianificato;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ImportazioneCircolatoTrenoClosure20 implements ItemListener {

    final ImportazioneCircolatoTreno treno;

    ImportazioneCircolatoTrenoClosure20(ImportazioneCircolatoTreno treno) {
        this.treno = treno;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        // Selections and deselections both arrive; the target must check the state.
        treno.jRadioButtonArrivoPartenzaItemStateChanged(evt);
    }
};
