package com.cymelia.periodicita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event it receives to the owning PeriodicitaEditor2's onPreviousMonth,
 * passing the event through unchanged.
 */
class PreviousMonthListener implements ActionListener {
	final PeriodicitaEditor2 owner;

	PreviousMonthListener(PeriodicitaEditor2 owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		owner.onPreviousMonth(evt);
	}
}
