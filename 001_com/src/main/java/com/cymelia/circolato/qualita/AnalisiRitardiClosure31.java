/*
 * Item listener that sends each state-change event, as received, to AnalisiRitardi's handler for
 * the third output-table checkbox.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AnalisiRitardiClosure31 implements ItemListener {	
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure31(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void itemStateChanged(ItemEvent evt) {
		analisiRitardi.jCheckBoxOutputTable3ItemStateChanged(evt);
	}
}
