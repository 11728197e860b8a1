/*
 * Key listener forwarding only key releases to the owner's jTextSkipRigheKeyReleased; presses and
 * typed keys fall to KeyAdapter's empty defaults.
 */
package com.cymelia.importazioni.csv;

class ImportaCircolatoCSVClosure3 extends java.awt.event.KeyAdapter {
	final ImportaCircolatoCSV owner;
	ImportaCircolatoCSVClosure3(
			ImportaCircolatoCSV owner) {
		this.owner = owner;
	}
	public void keyReleased(java.awt.event.KeyEvent l) {
		owner.jTextSkipRigheKeyReleased(l);
	}
}
