/*
 * Forwards each action event to one handler on the panel passed in, so all the behaviour lives in
 * that panel and none of it here.
 */
package com.cymelia.graforete2;

import java.awt.event.ActionEvent;

class PannelloControlloGrafoReteClosure52 implements java.awt.event.ActionListener {

	final PannelloControlloGrafoRete pannello;

	PannelloControlloGrafoReteClosure52 (PannelloControlloGrafoRete pannello) {
		this.pannello = pannello;
	}

	public void actionPerformed (ActionEvent evt) {
		pannello.jButtonSwitchTableViewActionPerformed (evt);
	}

}
