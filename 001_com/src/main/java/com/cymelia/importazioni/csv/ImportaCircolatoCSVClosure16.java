/*
 * Item listener that forwards every state change, selection and deselection alike, to the owner's
 * jRadioButtonDataFissaItemStateChanged handler.
 */
package com.cymelia.importazioni.csv;

class ImportaCircolatoCSVClosure16 implements java.awt.event.ItemListener {
	final ImportaCircolatoCSV owner;
 
	ImportaCircolatoCSVClosure16(
			ImportaCircolatoCSV owner) {
		this.owner = owner;
	}

	public void itemStateChanged(java.awt.event.ItemEvent l) {
		owner.jRadioButtonDataFissaItemStateChanged(l);
	}
}
