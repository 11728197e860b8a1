/*
 * Action listener that forwards each action event unchanged to AnalisiRitardi's
 * update-collected-scenario handler, where the update work is done.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalisiRitardiClosure16 implements ActionListener {	
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure16(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		analisiRitardi.jButtonUpdateCollectedScenarioActionPerformed(evt);
	}
}
