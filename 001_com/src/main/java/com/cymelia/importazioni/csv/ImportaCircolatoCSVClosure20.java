/*
 * Action listener that passes each action event, with no filtering, straight to the owner's
 * jCheckBoxImportaBinariActionPerformed handler.
 */
package com.cymelia.importazioni.csv;

class ImportaCircolatoCSVClosure20 implements java.awt.event.ActionListener {
	final ImportaCircolatoCSV owner;

	ImportaCircolatoCSVClosure20(ImportaCircolatoCSV owner) {
		this.owner = owner;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		owner.jCheckBoxImportaBinariActionPerformed(e);
	}
}
