/*
 * Item listener that passes every selection or deselection event to AnalisiRitardi's collected
 * split-by-day checkbox handler without filtering.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AnalisiRitardiClosure17 implements ItemListener {	
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure17(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void itemStateChanged(ItemEvent evt) {
		analisiRitardi.jCheckBoxSplitByDayCollectedItemStateChanged(evt);
	}
}
