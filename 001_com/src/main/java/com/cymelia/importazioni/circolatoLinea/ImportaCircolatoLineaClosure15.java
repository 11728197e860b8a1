/*
 * Forwards each action event, unchanged, to jComboBoxTipoCodiceActionPerformed on the
 * ImportaCircolatoLinea given at construction, and keeps no state of its own.
 */
package com.cymelia.importazioni.circolatoLinea;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaCircolatoLineaClosure15 implements ActionListener {

	final ImportaCircolatoLinea importaCircolatoLinea;

	ImportaCircolatoLineaClosure15(ImportaCircolatoLinea importacirolatolinea) {
		importaCircolatoLinea = importacirolatolinea;
	}

	public void actionPerformed(ActionEvent actionevent) {
		importaCircolatoLinea.jComboBoxTipoCodiceActionPerformed(actionevent);
	}
}
