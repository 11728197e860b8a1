package com.cymelia.importazioni.sncf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener per cliccare su bottone Annulla
 */
class CaricaOrarioDaSNCFClosure3 implements ActionListener {
    
    /**
     * Oggetto che ha creato questo listener
     */
    CaricaOrarioDaSNCF owner;
    
    /**
     * Costruisce il listener per il click su bottone annulla.
     * @param owner oggetto che ha creato questo listener
     */
    CaricaOrarioDaSNCFClosure3(CaricaOrarioDaSNCF owner) {
        // Keeps the dialog whose "Annulla" handler receives every click registered through this
        // listener.
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Runs on the AWT event thread, so the owner's handler must return quickly or the dialog
        // stops responding.
        owner.jButtonAnnullaActionPerformed(evt);
    }

}
