/*
 * Overrides only windowClosing, passing the event to formWindowClosing on the held
 * ImportaCircolatoLinea; all other window events reach the adapter's empty methods.
 */
package com.cymelia.importazioni.circolatoLinea;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ImportaCircolatoLineaClosure4 extends WindowAdapter {

	final ImportaCircolatoLinea importaCircolatoLinea;

	ImportaCircolatoLineaClosure4(ImportaCircolatoLinea importacirolatolinea) {
		super();
		importaCircolatoLinea = importacirolatolinea;
	}

	public void windowClosing(WindowEvent windowevent) {
		importaCircolatoLinea.formWindowClosing(windowevent);
	}
}
