/*
 * Item listener that passes every selection or deselection event to AnalisiRitardi's
 * mean-statistic checkbox handler without looking at it.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AnalisiRitardiClosure25 implements ItemListener {	
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure25(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void itemStateChanged(ItemEvent evt) {
		analisiRitardi.jCheckBoxStatisticMeanItemStateChanged(evt);
	}
}
