/*
 * Item listener that forwards every state change, checking and unchecking alike, to the owner's
 * jCheckBoxLogSuFileItemStateChanged handler.
 */
package com.cymelia.importazioni.csv;

class ImportaCircolatoCSVClosure24 implements java.awt.event.ItemListener {
	final ImportaCircolatoCSV owner;

	ImportaCircolatoCSVClosure24(ImportaCircolatoCSV owner) {
		this.owner = owner;
	}

	public void itemStateChanged(java.awt.event.ItemEvent e) {
		owner.jCheckBoxLogSuFileItemStateChanged(e);
	}
}
