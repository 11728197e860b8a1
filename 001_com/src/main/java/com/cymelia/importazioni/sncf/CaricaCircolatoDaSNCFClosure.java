package com.cymelia.importazioni.sncf;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Listener per chiudere la finestra.
 */
class CaricaCircolatoDaSNCFClosure extends WindowAdapter {
    
    /**
     * Oggetto da cui dispende questo listener
     */
    CaricaCircolatoDaSNCF owner;
    
    /**
     * Costruisce un listener per chiudere la finestra.
     * @param owner oggetto da cui dispende questo listener
     */
    CaricaCircolatoDaSNCFClosure(CaricaCircolatoDaSNCF owner) {
        // Keeps the dialog so that the window-closing event can be passed back to it.
        this.owner = owner;
    }

    /**
     * Si attiva quando viene chiusa la finestra.
     * @param evt
     */
    @Override
    public void windowClosing(WindowEvent evt) {
        // The close is left entirely to the owner's handler; this listener adds no behaviour of
        // its own.
        owner.formWindowClosing(evt);
    }
}
