/*
 * Action listener that passes each action event, with no filtering, straight to the owner's
 * jButtonCaricaActionPerformed handler.
 */
package com.cymelia.importazioni.csv;

class ImportaCircolatoCSVClosure19 implements java.awt.event.ActionListener {
	final ImportaCircolatoCSV owner;

	ImportaCircolatoCSVClosure19(ImportaCircolatoCSV owner) {
		this.owner = owner;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		owner.jButtonCaricaActionPerformed(e);
	}
}
