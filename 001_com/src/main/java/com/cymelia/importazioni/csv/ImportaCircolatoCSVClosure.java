/*
 * Window listener that passes the closing event unchanged to the owner's formWindowClosing; all
 * other window events keep WindowAdapter's empty defaults.
 */
package com.cymelia.importazioni.csv;

class ImportaCircolatoCSVClosure extends java.awt.event.WindowAdapter {
	final ImportaCircolatoCSV owner;
    ImportaCircolatoCSVClosure(ImportaCircolatoCSV owner) {
      this.owner = owner;
    
    }        
	public void windowClosing(java.awt.event.WindowEvent l) {
	      owner.formWindowClosing(l);
	}
}
