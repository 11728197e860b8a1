/*
 * Item listener that forwards every state change, selection and deselection alike, to the owner's
 * jRadioButtonColonnaNumeroTrenoItemStateChanged handler.
 */
package com.cymelia.importazioni.csv;

class ImportaCircolatoCSVClosure10 implements java.awt.event.ItemListener {
	final ImportaCircolatoCSV owner;
 
	ImportaCircolatoCSVClosure10(
			ImportaCircolatoCSV owner) {
		this.owner = owner;
	}

	public void itemStateChanged(java.awt.event.ItemEvent l) {
		owner.jRadioButtonColonnaNumeroTrenoItemStateChanged(l);
	}
}
