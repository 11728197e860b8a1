/*
 * Forwards each action event it receives to the SectionalRunningTimesFrame it was built with,
 * calling onResetFilters with the same event.
 */
package com.cymelia.presentation.periodicita.listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetFiltersListener implements ActionListener {
	final SectionalRunningTimesFrame ref;

	ResetFiltersListener(SectionalRunningTimesFrame ref) {
		this.ref = ref;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		ref.onResetFilters(evt);
	}
}
