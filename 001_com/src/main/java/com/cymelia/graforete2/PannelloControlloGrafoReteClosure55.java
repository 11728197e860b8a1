/*
 * Passes every action event straight to one handler on the panel given at construction, and keeps
 * no state of its own.
 */
package com.cymelia.graforete2;

import java.awt.event.ActionEvent;

class PannelloControlloGrafoReteClosure55 implements java.awt.event.ActionListener {

	final PannelloControlloGrafoRete pannello;

	PannelloControlloGrafoReteClosure55 (PannelloControlloGrafoRete pannello) {
		this.pannello = pannello;
	}

	public void actionPerformed (ActionEvent evt) {
		pannello.jButton2ActionPerformed (evt);
	}

}
