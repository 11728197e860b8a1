package com.cymelia.periodicita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event it receives to the owning PeriodicitaEditor2's onCancelClicked,
 * passing the event through unchanged.
 */
class SecondaryActionRelay implements ActionListener {
	final PeriodicitaEditor2 owner;

	SecondaryActionRelay(PeriodicitaEditor2 owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		owner.onCancelClicked(evt);
	}
}
