/*
 * Item listener that passes every selection or deselection event straight to AnalisiRitardi's
 * output-list checkbox handler and adds no logic.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AnalisiRitardiClosure32 implements ItemListener {	
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure32(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void itemStateChanged(ItemEvent evt) {
		analisiRitardi.jCheckBoxOutputListItemStateChanged(evt);
	}
}
