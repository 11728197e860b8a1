/*
 * Action listener passing each event unmodified to jButtonCaricaPianificatoActionPerformed on the
 * held ImportazioneCircolatoTreno.
 */
package com.cymelia.importazioni.circolatoSenzaPianificato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportazioneCircolatoTrenoClosure4 implements ActionListener {

    /**
     * Set once at construction; a null target fails only when an event arrives.
     */
    final ImportazioneCircolatoTreno treno;

    ImportazioneCircolatoTrenoClosure4(ImportazioneCircolatoTreno treno) {
        this.treno = treno;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        treno.jButtonCaricaPianificatoActionPerformed(evt);
    }
};
