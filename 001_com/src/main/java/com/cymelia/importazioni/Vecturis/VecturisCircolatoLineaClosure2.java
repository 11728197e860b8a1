/*
 * Routes the close button's action events to VecturisCircolatoLinea.jButtonAnnullaActionPerformed,
 * which saves the chosen code types and placement before disposing.
 */
package com.cymelia.importazioni.Vecturis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VecturisCircolatoLineaClosure2 implements ActionListener {

	final VecturisCircolatoLinea owner;

	VecturisCircolatoLineaClosure2(VecturisCircolatoLinea linea) {
		this.owner = linea;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		this.owner.jButtonAnnullaActionPerformed(evt);
	}
}
