/*
 * Relays mouse-motion events to the panel given at construction: drags and plain moves go to two
 * separate handlers, and each handler receives the original event.
 */
package com.cymelia.graforete2;

class PannelloControlloGrafoReteClosure5 extends java.awt.event.MouseMotionAdapter {

	final PannelloControlloGrafoRete pannello;

	PannelloControlloGrafoReteClosure5 (PannelloControlloGrafoRete pannello) {
		this.pannello = pannello;
	}

	public void mouseDragged (final java.awt.event.MouseEvent evt) {
		pannello.jPanel1MouseDragged (evt);
	}

	public void mouseMoved (java.awt.event.MouseEvent evt) {
		pannello.jPanel1MouseMoved (evt);
	}

}
