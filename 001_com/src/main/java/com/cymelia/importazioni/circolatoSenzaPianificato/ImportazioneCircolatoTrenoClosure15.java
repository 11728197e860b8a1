/*
 * Item listener passing every ItemEvent to jRadioButtonNumeroTrenoDaColonnaItemStateChanged on the
 * held ImportazioneCircolatoTreno.
 */
package com.cymelia.importazioni.circolatoSenzaPianificato;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ImportazioneCircolatoTrenoClosure15 implements ItemListener {

    final ImportazioneCircolatoTreno treno;

    ImportazioneCircolatoTrenoClosure15(ImportazioneCircolatoTreno treno) {
        this.treno = treno;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        // Fires on deselection as well as selection, with no filtering here.
        treno.jRadioButtonNumeroTrenoDaColonnaItemStateChanged(evt);
    }
};
