/*
 * Passes each item event to jRadioButtonNumeroTrenoDaColonnaItemStateChanged on the held
 * ImportaCircolatoLinea, so the call happens on both selection and deselection of the button.
 */
package com.cymelia.importazioni.circolatoLinea;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ImportaCircolatoLineaClosure24 implements ItemListener {

	final ImportaCircolatoLinea importaCircolatoLinea;

	ImportaCircolatoLineaClosure24(ImportaCircolatoLinea importacirolatolinea) {
		importaCircolatoLinea = importacirolatolinea;
	}

	public void itemStateChanged(ItemEvent itemevent) {
		importaCircolatoLinea.jRadioButtonNumeroTrenoDaColonnaItemStateChanged(itemevent);
	}
}
