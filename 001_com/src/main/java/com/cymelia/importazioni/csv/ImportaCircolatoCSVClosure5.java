/*
 * Item listener that forwards every state change, selection and deselection alike, to the owner's
 * jRadioButtonLocalitaFissaItemStateChanged handler.
 */
package com.cymelia.importazioni.csv;

class ImportaCircolatoCSVClosure5 implements java.awt.event.ItemListener {
	final ImportaCircolatoCSV owner;
 
	ImportaCircolatoCSVClosure5(
			ImportaCircolatoCSV owner) {
		this.owner = owner;
	}

	public void itemStateChanged(java.awt.event.ItemEvent l) {
		owner.jRadioButtonLocalitaFissaItemStateChanged(l);
	}
}
