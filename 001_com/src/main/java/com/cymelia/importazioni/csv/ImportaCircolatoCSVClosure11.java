/*
 * Item listener that forwards every state change, selection and deselection alike, to the owner's
 * jComboBoxColonnaNumeroTrenoItemStateChanged handler.
 */
package com.cymelia.importazioni.csv;

class ImportaCircolatoCSVClosure11 implements java.awt.event.ItemListener {
	final ImportaCircolatoCSV owner;
 
	ImportaCircolatoCSVClosure11(
			ImportaCircolatoCSV owner) {
		this.owner = owner;
	}

	public void itemStateChanged(java.awt.event.ItemEvent l) {
		owner.jComboBoxColonnaNumeroTrenoItemStateChanged(l);
	}
}
