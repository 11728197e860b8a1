package com.cymelia.importazioni.sncf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener per cliccare su logfile.
 */
class CaricaOrarioDaSNCFClosure9 implements ActionListener {
    
	/**
	 * Classe che ha creato questo listener
	 */
    CaricaOrarioDaSNCF owner;
    
    /**
     * Costruisce il listener di click sul logfile.
     * @param owner Classe che ha creato questo listener
     */
    CaricaOrarioDaSNCFClosure9(CaricaOrarioDaSNCF owner) {
        // Keeps the dialog whose log-file button handler receives every click registered through
        // this listener.
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Runs on the AWT event thread, so the owner's handler must return quickly or the dialog
        // stops responding.
        owner.jButtonLogFileActionPerformed(evt);
    }

}
