/*
 * Item listener that forwards every combo box state change, selection or deselection, to
 * AnalisiRitardi's code-type handler.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AnalisiRitardiClosure7 implements ItemListener {
	final AnalisiRitardi analisiRitardi;
	
	AnalisiRitardiClosure7(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void itemStateChanged(ItemEvent evt) {
		analisiRitardi.jComboBoxTipiCodiceItemStateChanged(evt);
	}
}
