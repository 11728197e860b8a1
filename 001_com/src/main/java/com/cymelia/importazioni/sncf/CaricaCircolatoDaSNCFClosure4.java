package com.cymelia.importazioni.sncf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener per cliccare su bottone "Annulla"
 */
class CaricaCircolatoDaSNCFClosure4 implements ActionListener {
    
    /**
     * Oggetto da cui dispende questo listener 
     */
    CaricaCircolatoDaSNCF owner;
    
    /**
     * Costruisce un listener per cliccare su bottone "Annulla"
     * @param owner oggetto da cui dispende questo listener 
     */
    CaricaCircolatoDaSNCFClosure4(CaricaCircolatoDaSNCF owner) {
        // Keeps the dialog whose "Annulla" handler receives every click registered through this
        // listener.
        this.owner = owner;
    }

    /**
     * Si attiva quando viene cliccato il bottone.
     * @param evt
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Runs on the AWT event thread, so the owner's handler must return quickly or the dialog
        // stops responding.
        owner.jButtonAnnullaActionPerformed(evt);
    }

}
