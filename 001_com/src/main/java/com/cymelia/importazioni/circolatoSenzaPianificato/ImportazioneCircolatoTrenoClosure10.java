/*
 * Action listener passing each event unmodified to jComboBoxTipoCodiceActionPerformed on the held
 * ImportazioneCircolatoTreno.
 */
package com.cymelia.importazioni.circolatoSenzaPianificato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportazioneCircolatoTrenoClosure10 implements ActionListener {

    /**
     * Assigned once; a null value fails only on the first event.
     */
    final ImportazioneCircolatoTreno treno;

    ImportazioneCircolatoTrenoClosure10(ImportazioneCircolatoTreno treno) {
        this.treno = treno;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        treno.jComboBoxTipoCodiceActionPerformed(evt);
    }
};
