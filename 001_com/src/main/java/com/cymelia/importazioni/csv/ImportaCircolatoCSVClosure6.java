/*
 * Item listener that forwards every state change, selection and deselection alike, to the owner's
 * jRadioButtonLocalitaSuColonnaItemStateChanged handler.
 */
package com.cymelia.importazioni.csv;

class ImportaCircolatoCSVClosure6 implements java.awt.event.ItemListener {
	final ImportaCircolatoCSV owner;
 
	ImportaCircolatoCSVClosure6(
			ImportaCircolatoCSV owner) {
		this.owner = owner;
	}

	public void itemStateChanged(java.awt.event.ItemEvent l) {
		owner.jRadioButtonLocalitaSuColonnaItemStateChanged(l);
	}
}
