/*
 * Relays each action event unchanged to a single handler on the panel given at construction, and
 * keeps no state beyond that reference.
 */
package com.cymelia.graforete2;

import java.awt.event.ActionEvent;

class PannelloControlloGrafoReteClosure51 implements java.awt.event.ActionListener {

	final PannelloControlloGrafoRete pannello;

	PannelloControlloGrafoReteClosure51 (PannelloControlloGrafoRete pannello) {
		this.pannello = pannello;
	}

	public void actionPerformed (ActionEvent evt) {
		pannello.jCheckBoxShowLegendActionPerformed (evt);
	}

}
