/*
 * Action listener passing each event unmodified to jComboBoxCharsetActionPerformed on the held
 * ImportazioneCircolatoTreno.
 */
package com.cymelia.importazioni.circolatoSenzaPianificato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportazioneCircolatoTrenoClosure9 implements ActionListener {

    /**
     * Set once at construction; a null target fails only when an event arrives.
     */
    final ImportazioneCircolatoTreno treno;

    ImportazioneCircolatoTrenoClosure9(ImportazioneCircolatoTreno treno) {
        this.treno = treno;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        treno.jComboBoxCharsetActionPerformed(evt);
    }
};
