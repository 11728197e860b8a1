/*
 * Forwards each action event it receives to the owning DeletePeriodicitaDialog's deleteSelected,
 * passing the event through unchanged.
 */
package com.cymelia.periodicita;

class DeleteButtonListener implements java.awt.event.ActionListener {
	final DeletePeriodicitaDialog owner;

	DeleteButtonListener(DeletePeriodicitaDialog ref) {
		owner = ref;
	}

	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {
		owner.deleteSelected(evt);
	}
}
