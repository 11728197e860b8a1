/*
 * Action listener passing each event unmodified to jComboBoxColonnaLocalitaActionPerformed on the
 * held ImportazioneCircolatoTreno.
 */
package com.cymelia.importazioni.circolatoSenzaPianificato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportazioneCircolatoTrenoClosure27 implements ActionListener {

    /**
     * Assigned once; a null value fails only on the first event.
     */
    final ImportazioneCircolatoTreno treno;

    ImportazioneCircolatoTrenoClosure27(ImportazioneCircolatoTreno treno) {
        this.treno = treno;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        treno.jComboBoxColonnaLocalitaActionPerformed(evt);
    }
};
