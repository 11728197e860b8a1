/*
 * Relays each action event unchanged to one handler on the panel supplied at construction, holding
 * no other state.
 */
package com.cymelia.graforete2;

import java.awt.event.ActionEvent;

class PannelloControlloGrafoReteClosure49 implements java.awt.event.ActionListener {

	final PannelloControlloGrafoRete pannello;

	PannelloControlloGrafoReteClosure49 (PannelloControlloGrafoRete pannello) {
		this.pannello = pannello;
	}

	public void actionPerformed (ActionEvent evt) {
		pannello.jTextFieldThresholdsToActionPerformed (evt);
	}

}
