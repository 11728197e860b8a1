/*
 * Action listener that passes each action event, with no filtering, straight to the owner's
 * jButtonLogFileActionPerformed handler.
 */
package com.cymelia.importazioni.csv;

class ImportaCircolatoCSVClosure25 implements java.awt.event.ActionListener {
	final ImportaCircolatoCSV owner;

	ImportaCircolatoCSVClosure25(ImportaCircolatoCSV owner) {
		this.owner = owner;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		owner.jButtonLogFileActionPerformed(e);
	}
}
