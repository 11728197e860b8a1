/*
 * Passes each item event to jRadioButtonNumeroTrenoFissoItemStateChanged on the held
 * ImportaCircolatoLinea, so the call happens on both selection and deselection of the button.
 */
package com.cymelia.importazioni.circolatoLinea;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ImportaCircolatoLineaClosure25 implements ItemListener {

	final ImportaCircolatoLinea importaCircolatoLinea;

	ImportaCircolatoLineaClosure25(ImportaCircolatoLinea importacirolatolinea) {
		importaCircolatoLinea = importacirolatolinea;
	}

	public void itemStateChanged(ItemEvent itemevent) {
		importaCircolatoLinea.jRadioButtonNumeroTrenoFissoItemStateChanged(itemevent);
	}
}
