/*
 * Item listener that sends every state change, whether selected or deselected, to AnalisiRitardi's
 * simulated split-by-day checkbox handler.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AnalisiRitardiClosure14 implements ItemListener {	
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure14(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void itemStateChanged(ItemEvent evt) {
		analisiRitardi.jCheckBoxSplitByDaySimulatedItemStateChanged(evt);
	}
}
