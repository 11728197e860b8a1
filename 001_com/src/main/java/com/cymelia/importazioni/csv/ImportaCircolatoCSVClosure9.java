/*
 * Item listener that forwards every state change, selection and deselection alike, to the owner's
 * jRadioButtonNumeroFissoItemStateChanged handler.
 */
package com.cymelia.importazioni.csv;

class ImportaCircolatoCSVClosure9 implements java.awt.event.ItemListener {
	final ImportaCircolatoCSV owner;
 
	ImportaCircolatoCSVClosure9(
			ImportaCircolatoCSV owner) {
		this.owner = owner;
	}

	public void itemStateChanged(java.awt.event.ItemEvent l) {
		owner.jRadioButtonNumeroFissoItemStateChanged(l);
	}
}
