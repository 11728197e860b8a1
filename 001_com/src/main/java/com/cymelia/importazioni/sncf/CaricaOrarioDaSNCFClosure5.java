package com.cymelia.importazioni.sncf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener per cliccare sulla combo box del tipo di codice.
 */
class CaricaOrarioDaSNCFClosure5 implements ActionListener {
    
    /**
     * Oggetto che ha creato questo listener
     */
    CaricaOrarioDaSNCF owner;
    
    /**
     * Costruisce il listener per la combobox del tipo di codice.
     * @param orario oggetto che ha creato questo listener
     */
    CaricaOrarioDaSNCFClosure5(CaricaOrarioDaSNCF orario) {
        // Keeps the dialog whose code-type handler is called on every action event from the combo
        // box.
        owner = orario;
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        // A combo box fires an action event on every selection, including selecting the value
        // already shown.
        owner.jComboBoxTipoCodiceActionPerformed(evt);
    }
    
}
