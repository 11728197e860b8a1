/*
 * Item listener that forwards every state change, selection and deselection alike, to the owner's
 * jComboBoxColonnaBinarioItemStateChanged handler.
 */
package com.cymelia.importazioni.csv;

class ImportaCircolatoCSVClosure21 implements java.awt.event.ItemListener {
	final ImportaCircolatoCSV owner;
 
	ImportaCircolatoCSVClosure21(
			ImportaCircolatoCSV owner) {
		this.owner = owner;
	}

	public void itemStateChanged(java.awt.event.ItemEvent l) {
		owner.jComboBoxColonnaBinarioItemStateChanged(l);
	}
}
