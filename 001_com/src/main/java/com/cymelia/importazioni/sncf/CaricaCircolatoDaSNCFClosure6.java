package com.cymelia.importazioni.sncf;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Listener per cliccare su checkbox "LOG su file"
 */
class CaricaCircolatoDaSNCFClosure6 implements ItemListener {
    
    /**
     * Oggetto da cui dispende questo listener 
     */
    CaricaCircolatoDaSNCF owner;
    
    /**
     * Costruisce un listener per cliccare su checkbox "LOG su file"
     * @param owner oggetto da cui dispende questo listener 
     */
    CaricaCircolatoDaSNCFClosure6(CaricaCircolatoDaSNCF owner) {
        // Keeps the dialog whose checkbox handler receives every state change registered through
        // this listener.
        this.owner = owner;
    }

    /**
     * Si attiva quando viene cliccato la checkbox.
     * @param evt
     */
    @Override
    public void itemStateChanged(ItemEvent evt) {
        // Item events fire on both select and deselect, so the owner's handler has to check the
        // new state itself.
        owner.jCheckBoxLogSuFileItemStateChanged(evt);
    }

}
