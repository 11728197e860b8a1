package com.cymelia.importazioni.sncf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener per cliccare su bottone "OK"
 */
class CaricaCircolatoDaSNCFClosure3 implements ActionListener {
    
    /**
     * Oggetto da cui dispende questo listener 
     */
    CaricaCircolatoDaSNCF owner;
    
    /**
     * Costruisce un listener per cliccare su bottone "OK"
     * @param owner oggetto da cui dispende questo listener 
     */
    CaricaCircolatoDaSNCFClosure3(CaricaCircolatoDaSNCF owner) {
        // Keeps the dialog whose "OK" handler receives every click registered through this
        // listener.
        this.owner = owner;
    }

    /**
     * Si attiva quando viene cliccato il bottone.
     * @param evt
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Runs on the AWT event thread; any long work started from "OK" has to be moved to another
        // thread.
        owner.jButtonOKActionPerformed(evt);
    }

}
