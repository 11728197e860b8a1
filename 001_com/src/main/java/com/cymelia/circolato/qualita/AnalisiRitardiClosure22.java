/*
 * Action listener that forwards every action event unchanged to AnalisiRitardi's handler for
 * adding the total-delay-beyond-threshold statistic.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalisiRitardiClosure22 implements ActionListener {	
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure22(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		analisiRitardi.jButtonAddTotalDelayBeyondThresholdStatisticActionPerformed(evt);
	}
}
