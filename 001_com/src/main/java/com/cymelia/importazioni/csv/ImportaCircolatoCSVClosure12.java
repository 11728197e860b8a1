/*
 * Item listener that forwards every state change, selection and deselection alike, to the owner's
 * jRadioButtonOraItemStateChanged handler.
 */
package com.cymelia.importazioni.csv;

class ImportaCircolatoCSVClosure12 implements java.awt.event.ItemListener {
	final ImportaCircolatoCSV owner;
 
	ImportaCircolatoCSVClosure12(
			ImportaCircolatoCSV owner) {
		this.owner = owner;
	}

	public void itemStateChanged(java.awt.event.ItemEvent l) {
		owner.jRadioButtonOraItemStateChanged(l);
	}
}
