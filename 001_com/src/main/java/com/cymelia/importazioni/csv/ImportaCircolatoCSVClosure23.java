/*
 * Action listener that passes each action event, with no filtering, straight to the owner's
 * jButtonSalvaTemplateActionPerformed handler.
 */
package com.cymelia.importazioni.csv;

class ImportaCircolatoCSVClosure23 implements java.awt.event.ActionListener {
	final ImportaCircolatoCSV owner;

	ImportaCircolatoCSVClosure23(ImportaCircolatoCSV owner) {
		this.owner = owner;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		owner.jButtonSalvaTemplateActionPerformed(e);
	}
}
