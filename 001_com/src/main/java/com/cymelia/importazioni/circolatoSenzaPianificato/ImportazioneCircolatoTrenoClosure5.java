/*
 * Action listener passing each event unmodified to jButtonCaricaTemplateActionPerformed on the
 * held ImportazioneCircolatoTreno.
 */
package com.cymelia.importazioni.circolatoSenzaPianificato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportazioneCircolatoTrenoClosure5 implements ActionListener {

    /**
     * Assigned once; a null value fails only on the first event.
     */
    final ImportazioneCircolatoTreno treno;

    ImportazioneCircolatoTrenoClosure5(ImportazioneCircolatoTreno treno) {
        this.treno = treno;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        treno.jButtonCaricaTemplateActionPerformed(evt);
    }
};
