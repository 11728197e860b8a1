/*
 * Item listener that forwards every state change, selection and deselection alike, to the owner's
 * jRadioButtonDifferenzaItemStateChanged handler.
 */
package com.cymelia.importazioni.csv;

class ImportaCircolatoCSVClosure13 implements java.awt.event.ItemListener {
	final ImportaCircolatoCSV owner;
 
	ImportaCircolatoCSVClosure13(
			ImportaCircolatoCSV owner) {
		this.owner = owner;
	}

	public void itemStateChanged(java.awt.event.ItemEvent l) {
		owner.jRadioButtonDifferenzaItemStateChanged(l);
	}
}
