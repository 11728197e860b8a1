/*
 * Item listener passing every ItemEvent to jRadioButtonCategoriaDaColonnaItemStateChanged on the
 * held ImportazioneCircolatoTreno.
 */
package com.cymelia.importazioni.circolatoSenzaPianificato;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ImportazioneCircolatoTrenoClosure18 implements ItemListener {

    final ImportazioneCircolatoTreno treno;

    ImportazioneCircolatoTrenoClosure18(ImportazioneCircolatoTreno treno) {
        this.treno = treno;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        // Both selection and deselection land here; the target reads the state itself.
        treno.jRadioButtonCategoriaDaColonnaItemStateChanged(evt);
    }
};
