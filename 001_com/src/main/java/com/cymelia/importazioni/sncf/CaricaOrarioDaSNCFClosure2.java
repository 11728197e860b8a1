package com.cymelia.importazioni.sncf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener per cliccare su bottone Ok
 */
class CaricaOrarioDaSNCFClosure2 implements ActionListener {
    
    /**
     * Oggetto che ha creato questo listener
     */
    CaricaOrarioDaSNCF owner;
    
    /**
     * Costruisce il listener per il click su bottone ok.
     * @param owner oggetto che ha creato questo listener
     */
    CaricaOrarioDaSNCFClosure2(CaricaOrarioDaSNCF owner) {
        // Keeps the dialog whose "OK" handler receives every click registered through this
        // listener.
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Runs on the AWT event thread; any long work started from "OK" has to be moved to another
        // thread.
        owner.jButtonOKActionPerformed(evt);
    }

}
