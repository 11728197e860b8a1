package com.cymelia.importazioni.sncf;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Listener per cliccare su formato 2
 */
class CaricaOrarioDaSNCFClosure7 implements ItemListener {
	
	/**
     * Oggetto che ha creato questo listener
     */
	CaricaOrarioDaSNCF owner;
	
	/**
	 * Costruisce il listener per cliccare su formato 2
	 * @param owner oggetto che ha creato questo listener
	 */
	CaricaOrarioDaSNCFClosure7(CaricaOrarioDaSNCF owner) {
		// Keeps the dialog whose handler receives the state changes of the format 2 radio button.
		this.owner = owner;
	}
	@Override
	public void itemStateChanged(ItemEvent evt) {
		// Fires on both select and deselect, so the owner's handler has to check the new state
		// itself.
		owner.jRadioButtonFormato2ItemStateChanged(evt);
	}

}
