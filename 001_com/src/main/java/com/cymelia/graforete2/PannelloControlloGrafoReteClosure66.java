/*
 * Forwards each action event unchanged to a single handler on the panel passed at construction,
 * and holds no state besides it.
 */
package com.cymelia.graforete2;

import java.awt.event.ActionEvent;

class PannelloControlloGrafoReteClosure66 implements java.awt.event.ActionListener {

	final PannelloControlloGrafoRete pannello;

	PannelloControlloGrafoReteClosure66 (PannelloControlloGrafoRete pannello) {
		this.pannello = pannello;
	}

	public void actionPerformed (ActionEvent evt) {
		pannello.jButtonSalvaCoordinateModificateActionPerformed (evt);
	}

}
