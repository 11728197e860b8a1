/*
 * Item listener that sends each state-change event, as received, to AnalisiRitardi's
 * non-negative-mean statistic checkbox handler.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AnalisiRitardiClosure26 implements ItemListener {	
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure26(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void itemStateChanged(ItemEvent evt) {
		analisiRitardi.jCheckBoxStatisticNonNegativeMeanItemStateChanged(evt);
	}
}
