/*
 * Relays each action event unchanged to one handler on the panel passed at construction and does
 * nothing else.
 */
package com.cymelia.graforete2;

import java.awt.event.ActionEvent;

class PannelloControlloGrafoReteClosure54 implements java.awt.event.ActionListener {

	final PannelloControlloGrafoRete pannello;

	PannelloControlloGrafoReteClosure54 (PannelloControlloGrafoRete pannello) {
		this.pannello = pannello;
	}

	public void actionPerformed (ActionEvent evt) {
		pannello.jButton1ActionPerformed (evt);
	}

}
