/*
 * Passes each item event to jRadioButtonSeparatoreItemStateChanged on the held
 * ImportaCircolatoLinea, so the call happens on both selection and deselection of the button.
 */
package com.cymelia.importazioni.circolatoLinea;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ImportaCircolatoLineaClosure11 implements ItemListener {

	final ImportaCircolatoLinea importaCircolatoLinea;

	ImportaCircolatoLineaClosure11(ImportaCircolatoLinea importacirolatolinea) {
		importaCircolatoLinea = importacirolatolinea;
	}

	public void itemStateChanged(ItemEvent itemevent) {
		importaCircolatoLinea.jRadioButtonSeparatoreItemStateChanged(itemevent);
	}
}
