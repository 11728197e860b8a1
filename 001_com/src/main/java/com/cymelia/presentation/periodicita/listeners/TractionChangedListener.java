/*
 * Forwards each action event it receives to the SectionalRunningTimesFrame it was built with,
 * calling onTractionChanged with the same event.
 */
package com.cymelia.presentation.periodicita.listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TractionChangedListener implements ActionListener {
	final SectionalRunningTimesFrame pn;

	TractionChangedListener(SectionalRunningTimesFrame pn) {
		this.pn = pn;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		pn.onTractionChanged(evt);
	}
}
