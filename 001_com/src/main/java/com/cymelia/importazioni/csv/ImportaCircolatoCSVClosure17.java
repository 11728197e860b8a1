/*
 * Item listener that forwards every state change, selection and deselection alike, to the owner's
 * jComboBoxColonnaOraArrivoItemStateChanged handler.
 */
package com.cymelia.importazioni.csv;

class ImportaCircolatoCSVClosure17 implements java.awt.event.ItemListener {
	final ImportaCircolatoCSV owner;
 
	ImportaCircolatoCSVClosure17(
			ImportaCircolatoCSV owner) {
		this.owner = owner;
	}

	public void itemStateChanged(java.awt.event.ItemEvent l) {
		owner.jComboBoxColonnaOraArrivoItemStateChanged(l);
	}
}
