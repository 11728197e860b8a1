/*
 * Relays only windowClosing to the owning DeletePeriodicitaDialog's handleWindowClosing;
 * WindowAdapter leaves every other window event empty.
 */
package com.cymelia.periodicita;

class DeleteDialogWindowListener extends java.awt.event.WindowAdapter {
	final DeletePeriodicitaDialog owner;

	DeleteDialogWindowListener(DeletePeriodicitaDialog ref) {
		owner = ref;
	}

	@Override
	public void windowClosing(java.awt.event.WindowEvent evt) {
		owner.handleWindowClosing(evt);
	}
}
