/*
 * Calls aggiornaAnteprima on the held ImportaCircolatoLinea for every insert, removal or attribute
 * change in the document it listens to, so the preview follows each edit of that text.
 */
package com.cymelia.importazioni.circolatoLinea;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ImportaCircolatoLineaClosure2 implements DocumentListener {

	final ImportaCircolatoLinea importaCircolatoLinea;

	ImportaCircolatoLineaClosure2(ImportaCircolatoLinea importacirolatolinea) {
		importaCircolatoLinea = importacirolatolinea;
	}

	public void insertUpdate(DocumentEvent documentevent) {
		importaCircolatoLinea.aggiornaAnteprima();
	}

	public void removeUpdate(DocumentEvent documentevent) {
		importaCircolatoLinea.aggiornaAnteprima();
	}

	public void changedUpdate(DocumentEvent documentevent) {
		importaCircolatoLinea.aggiornaAnteprima();
	}
}
