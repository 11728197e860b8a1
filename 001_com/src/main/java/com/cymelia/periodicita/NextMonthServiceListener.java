package com.cymelia.periodicita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event it receives to the owning PeriodicitaEditor2's onNextMonthService,
 * passing the event through unchanged.
 */
class NextMonthServiceListener implements ActionListener {
	final PeriodicitaEditor2 owner;

	NextMonthServiceListener(PeriodicitaEditor2 ref) {
		owner = ref;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		owner.onNextMonthService(evt);
	}
}
