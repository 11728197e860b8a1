package com.cymelia.importazioni.sncf;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Listener per cliccare su logsufile.
 */
class CaricaOrarioDaSNCFClosure8 implements ItemListener {
	
	/**
	 * Classe che ha creato questo listener
	 */
	CaricaOrarioDaSNCF owner;
	
	/**
	 * Costruisce un listener per cliccare su logsufile.
	 * @param owner classe che ha creato questo listener
	 */
	CaricaOrarioDaSNCFClosure8(CaricaOrarioDaSNCF owner) {
		// Keeps the dialog whose handler receives the state changes of the log-file checkbox.
		this.owner = owner;
	}
	
	@Override
	public void itemStateChanged(ItemEvent evt) {
		// Item events fire on both select and deselect, so the owner's handler must read the new
		// state.
		owner.jCheckBoxLogSuFileItemStateChanged(evt);
	}

}
