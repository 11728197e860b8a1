/*
 * Item listener that forwards every state change, selection and deselection alike, to the owner's
 * jComboBoxColonnaDataItemStateChanged handler.
 */
package com.cymelia.importazioni.csv;

class ImportaCircolatoCSVClosure14 implements java.awt.event.ItemListener {
	final ImportaCircolatoCSV owner;
 
	ImportaCircolatoCSVClosure14(
			ImportaCircolatoCSV owner) {
		this.owner = owner;
	}

	public void itemStateChanged(java.awt.event.ItemEvent l) {
		owner.jComboBoxColonnaDataItemStateChanged(l);
	}
}
