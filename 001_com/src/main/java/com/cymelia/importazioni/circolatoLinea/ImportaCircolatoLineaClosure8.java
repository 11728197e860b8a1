/*
 * Passes each item event to jCheckBoxLogSuFileItemStateChanged on the held ImportaCircolatoLinea,
 * so the call happens whenever the box is checked or unchecked.
 */
package com.cymelia.importazioni.circolatoLinea;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ImportaCircolatoLineaClosure8 implements ItemListener {

	final ImportaCircolatoLinea importaCircolatoLinea;

	ImportaCircolatoLineaClosure8(ImportaCircolatoLinea importacirolatolinea) {
		importaCircolatoLinea = importacirolatolinea;
	}

	public void itemStateChanged(ItemEvent itemevent) {
		importaCircolatoLinea.jCheckBoxLogSuFileItemStateChanged(itemevent);
	}
}
