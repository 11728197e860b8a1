/*
 * Action listener that hands each action event directly to AnalisiRitardi's handler for adding a
 * between-thresholds statistic, with no filtering.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalisiRitardiClosure23 implements ActionListener {	
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure23(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		analisiRitardi.jButtonAddBetweenThresholdsStatisticActionPerformed(evt);
	}
}
