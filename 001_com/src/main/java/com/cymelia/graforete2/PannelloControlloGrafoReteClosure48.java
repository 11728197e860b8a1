/*
 * Relays focus-lost events to one handler on the panel given at construction; focus-gained falls
 * through to the adapter's empty default.
 */
package com.cymelia.graforete2;

class PannelloControlloGrafoReteClosure48 extends java.awt.event.FocusAdapter {

	final PannelloControlloGrafoRete pannello;

	PannelloControlloGrafoReteClosure48 (PannelloControlloGrafoRete pannello) {
		this.pannello = pannello;
	}

	public void focusLost (java.awt.event.FocusEvent evt) {
		pannello.jTextFieldThresholdsToFocusLost (evt);
	}

}
