/*
 * Item listener that forwards every state change, selection and deselection alike, to the owner's
 * jComboBoxCharsetItemStateChanged handler.
 */
package com.cymelia.importazioni.csv;

class ImportaCircolatoCSVClosure4 implements java.awt.event.ItemListener {
	final ImportaCircolatoCSV owner;
    ImportaCircolatoCSVClosure4(ImportaCircolatoCSV owner) {
      this.owner = owner;
    
    }        
	public void itemStateChanged(java.awt.event.ItemEvent l) {
		owner.jComboBoxCharsetItemStateChanged(l);
	}
}
