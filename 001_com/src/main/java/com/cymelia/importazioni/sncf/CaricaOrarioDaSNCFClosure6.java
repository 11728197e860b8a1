package com.cymelia.importazioni.sncf;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Listener per cliccare su radio button formato 1
 */
class CaricaOrarioDaSNCFClosure6 implements ItemListener {
	
	/**
     * Oggetto che ha creato questo listener
     */
	CaricaOrarioDaSNCF owner;
	
	/**
	 * Costruisce il listener per il radio button relativo al formato 1
	 * @param owner oggetto che ha creato questo listener
	 */
	CaricaOrarioDaSNCFClosure6(CaricaOrarioDaSNCF owner) {
		// Keeps the dialog whose handler receives the state changes of the format 1 radio button.
		this.owner = owner;
	}
	@Override
	public void itemStateChanged(ItemEvent evt) {
		// Fires on both select and deselect, so switching format produces events from both radio
		// buttons.
		owner.jRadioButtonFormato1ItemStateChanged(evt);
	}

}
