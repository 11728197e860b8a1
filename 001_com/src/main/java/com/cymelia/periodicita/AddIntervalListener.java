/*
 * Forwards each action event it receives to the owning PeriodicitaEditor2's onAddIntervalClicked,
 * passing the event through unchanged.
 */
package com.cymelia.periodicita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddIntervalListener implements ActionListener {
	final PeriodicitaEditor2 owner;

	AddIntervalListener(PeriodicitaEditor2 eitor) {
		owner = eitor;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		owner.onAddIntervalClicked(evt);
	}
}
