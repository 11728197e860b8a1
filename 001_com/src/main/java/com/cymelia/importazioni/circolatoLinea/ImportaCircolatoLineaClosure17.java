/*
 * Passes each item event to jRadioButtonDataFissaItemStateChanged on the held
 * ImportaCircolatoLinea, so the call happens on both selection and deselection.
 */
package com.cymelia.importazioni.circolatoLinea;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ImportaCircolatoLineaClosure17 implements ItemListener {

	final ImportaCircolatoLinea importaCircolatoLinea;

	ImportaCircolatoLineaClosure17(ImportaCircolatoLinea importacirolatolinea) {
		importaCircolatoLinea = importacirolatolinea;
	}

	public void itemStateChanged(ItemEvent itemevent) {
		importaCircolatoLinea.jRadioButtonDataFissaItemStateChanged(itemevent);
	}
}
