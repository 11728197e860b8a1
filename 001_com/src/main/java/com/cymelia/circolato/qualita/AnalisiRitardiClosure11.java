/*
 * Action listener that hands every action event, as received, to AnalisiRitardi's
 * add-simulated-scenario handler and does nothing else.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalisiRitardiClosure11 implements ActionListener {	
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure11(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		analisiRitardi.jButtonAddSimulatedScenarioActionPerformed(evt);
	}
}
