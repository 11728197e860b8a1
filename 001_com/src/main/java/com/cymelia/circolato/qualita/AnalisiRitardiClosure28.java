/*
 * Item listener that forwards every selection or deselection event unchanged to AnalisiRitardi's
 * standard-deviation statistic checkbox handler.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AnalisiRitardiClosure28 implements ItemListener {	
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure28(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void itemStateChanged(ItemEvent evt) {
		analisiRitardi.jCheckBoxStatisticStdDevItemStateChanged(evt);
	}
}
