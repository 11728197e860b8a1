/*
 * Action listener that passes each action event unchanged to AnalisiRitardi's calculate-button
 * handler, where the computation starts.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalisiRitardiClosure6 implements ActionListener {
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure6(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		analisiRitardi.jButtonCalcolaActionPerformed(evt);
	}
}
