/*
 * Relays key presses and key releases to two separate handlers on the panel given at construction;
 * key-typed events fall through to the adapter's empty default.
 */
package com.cymelia.graforete2;

import java.awt.event.KeyEvent;

class PannelloControlloGrafoReteClosure65 extends java.awt.event.KeyAdapter {

	final PannelloControlloGrafoRete pannello;

	PannelloControlloGrafoReteClosure65 (PannelloControlloGrafoRete pannello) {
		this.pannello = pannello;
	}

	public void keyPressed (KeyEvent evt) {
		pannello.placeHolderTextFieldCercaKeyPressed (evt);
	}

	public void keyReleased (KeyEvent evt) {
		pannello.placeHolderTextFieldCercaKeyReleased (evt);
	}

}
