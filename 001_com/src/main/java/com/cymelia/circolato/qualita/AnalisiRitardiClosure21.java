/*
 * Action listener that sends each action event, as received, to AnalisiRitardi's handler for
 * adding the mean-delay-beyond-threshold statistic.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalisiRitardiClosure21 implements ActionListener {	
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure21(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		analisiRitardi.jButtonAddMeanDelayBeyondThresholdStatisticActionPerformed(evt);
	}
}
