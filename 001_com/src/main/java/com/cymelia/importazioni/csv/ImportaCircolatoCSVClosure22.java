/*
 * Action listener that passes each action event, with no filtering, straight to the owner's
 * jButtonCaricaTemplateActionPerformed handler.
 */
package com.cymelia.importazioni.csv;

class ImportaCircolatoCSVClosure22 implements java.awt.event.ActionListener {
	final ImportaCircolatoCSV owner;

	ImportaCircolatoCSVClosure22(ImportaCircolatoCSV owner) {
		this.owner = owner;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		owner.jButtonCaricaTemplateActionPerformed(e);
	}
}
