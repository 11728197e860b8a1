/*
 * Forwards each action event unchanged to one handler on the panel supplied at construction, so
 * all of its logic lives there.
 */
package com.cymelia.graforete2;

import java.awt.event.ActionEvent;

class PannelloControlloGrafoReteClosure64 implements java.awt.event.ActionListener {

	final PannelloControlloGrafoRete pannello;

	PannelloControlloGrafoReteClosure64 (PannelloControlloGrafoRete pannello) {
		this.pannello = pannello;
	}

	public void actionPerformed (ActionEvent evt) {
		pannello.jComboBoxTipoCodiceActionPerformed (evt);
	}

}
