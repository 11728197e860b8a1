/*
 * Forwards each action event, unchanged, to jButtonSalvaTemplateActionPerformed on the
 * ImportaCircolatoLinea given at construction, and keeps no state of its own.
 */
package com.cymelia.importazioni.circolatoLinea;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaCircolatoLineaClosure7 implements ActionListener {

	final ImportaCircolatoLinea importaCircolatoLinea;

	ImportaCircolatoLineaClosure7(ImportaCircolatoLinea importacirolatolinea) {
		importaCircolatoLinea = importacirolatolinea;
	}

	public void actionPerformed(ActionEvent actionevent) {
		importaCircolatoLinea.jButtonSalvaTemplateActionPerformed(actionevent);
	}
}
