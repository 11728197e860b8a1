/*
 * Forwards every change event unchanged to a single handler on the panel supplied at construction,
 * and holds only that reference.
 */
package com.cymelia.graforete2;

class PannelloControlloGrafoReteClosure53 implements javax.swing.event.ChangeListener {

	final PannelloControlloGrafoRete pannello;

	PannelloControlloGrafoReteClosure53 (PannelloControlloGrafoRete pannello) {
		this.pannello = pannello;
	}

	public void stateChanged (javax.swing.event.ChangeEvent evt) {
		pannello.jSpinnerMarkersSizeStateChanged (evt);
	}

}
