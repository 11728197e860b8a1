/*
 * Action listener that passes every action event unchanged to AnalisiRitardi's
 * update-simulated-scenario-group handler, which does all the work for this button.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalisiRitardiClosure20 implements ActionListener {	
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure20(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		analisiRitardi.jButtonUpdateSimulatedScenarioGroupActionPerformed(evt);
	}
}
