package com.cymelia.periodicita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event it receives to the owning PeriodicitaEditor2's onNextMonth, passing
 * the event through unchanged.
 */
class NextMonthListener implements ActionListener {
	final PeriodicitaEditor2 owner;

	NextMonthListener(PeriodicitaEditor2 owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		owner.onNextMonth(evt);
	}
}
