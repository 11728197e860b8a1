/*
 * Forwards each action event it receives to the SectionalRunningTimesFrame it was built with,
 * calling onSelectPathSection with the same event.
 */
package com.cymelia.presentation.periodicita.listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectPathSectionListener implements ActionListener {
	final SectionalRunningTimesFrame owner;

	SelectPathSectionListener(SectionalRunningTimesFrame ref) {
		owner = ref;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		owner.onSelectPathSection(evt);
	}
}
