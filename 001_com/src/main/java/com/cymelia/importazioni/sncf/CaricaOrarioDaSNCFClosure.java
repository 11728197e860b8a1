package com.cymelia.importazioni.sncf;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Listener per chiudere la finestra.
 */
class CaricaOrarioDaSNCFClosure extends WindowAdapter {

	/**
	 * Oggetto che ha creato questo listener
	 */
	CaricaOrarioDaSNCF owner;

	/**
	 * Costruisce il listener per la chiusura del frame.
	 * @param owner oggetto che ha creato questo listener
	 */
	CaricaOrarioDaSNCFClosure(CaricaOrarioDaSNCF owner) {
		// Keeps the dialog so that the window-closing event can be passed back to it.
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent evt) {
		// The close is left entirely to the owner's handler; this listener adds no behaviour of
		// its own.
		owner.formWindowClosing(evt);
	}
}
