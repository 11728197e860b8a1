/*
 * Forwards every change event unchanged to one handler on the panel supplied at construction,
 * keeping no state of its own.
 */
package com.cymelia.graforete2;

class PannelloControlloGrafoReteClosure50 implements javax.swing.event.ChangeListener {

	final PannelloControlloGrafoRete pannello;

	PannelloControlloGrafoReteClosure50 (PannelloControlloGrafoRete pannello) {
		this.pannello = pannello;
	}

	public void stateChanged (javax.swing.event.ChangeEvent evt) {
		pannello.jSpinnerUICMinLineWidthStateChanged (evt);
	}

}
