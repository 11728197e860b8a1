/*
 * Item listener that forwards every state change, selection and deselection alike, to the owner's
 * jComboBoxColonnaOraPartenzaItemStateChanged handler.
 */
package com.cymelia.importazioni.csv;

class ImportaCircolatoCSVClosure18 implements java.awt.event.ItemListener {
	final ImportaCircolatoCSV owner;
 
	ImportaCircolatoCSVClosure18(
			ImportaCircolatoCSV owner) {
		this.owner = owner;
	}

	public void itemStateChanged(java.awt.event.ItemEvent l) {
		owner.jComboBoxColonnaOraPartenzaItemStateChanged(l);
	}
}
