/*
 * Item listener that forwards every state change, selection and deselection alike, to the owner's
 * jRadioButtonDataColonnaItemStateChanged handler.
 */
package com.cymelia.importazioni.csv;

class ImportaCircolatoCSVClosure15 implements java.awt.event.ItemListener {
	final ImportaCircolatoCSV owner;
 
	ImportaCircolatoCSVClosure15(
			ImportaCircolatoCSV owner) {
		this.owner = owner;
	}

	public void itemStateChanged(java.awt.event.ItemEvent l) {
		owner.jRadioButtonDataColonnaItemStateChanged(l);
	}
}
