/*
 * Action listener that forwards each action event unchanged to AnalisiRitardi's
 * update-simulated-scenario handler, which holds all the update logic.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalisiRitardiClosure13 implements ActionListener {	
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure13(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		analisiRitardi.jButtonUpdateSimulatedScenarioActionPerformed(evt);
	}
}
