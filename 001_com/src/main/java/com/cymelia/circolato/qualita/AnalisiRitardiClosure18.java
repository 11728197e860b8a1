/*
 * Action listener that hands each action event, as received, to AnalisiRitardi's
 * add-simulated-scenario-group handler; it holds no logic itself.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalisiRitardiClosure18 implements ActionListener {	
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure18(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		analisiRitardi.jButtonAddSimulatedScenarioGroupActionPerformed(evt);
	}
}
