/*
 * Forwards each change event unchanged to one handler on the panel supplied at construction, with
 * no state of its own.
 */
package com.cymelia.graforete2;

class PannelloControlloGrafoReteClosure6 implements javax.swing.event.ChangeListener {

	final PannelloControlloGrafoRete pannello;

	PannelloControlloGrafoReteClosure6 (PannelloControlloGrafoRete pannello) {
		this.pannello = pannello;
	}

	public void stateChanged (javax.swing.event.ChangeEvent evt) {
		pannello.jTabbedPane1StateChanged (evt);
	}

}
