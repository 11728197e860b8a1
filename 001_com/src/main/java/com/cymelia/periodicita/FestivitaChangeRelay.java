package com.cymelia.periodicita;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Relays each change event it receives to the owning PeriodicitaEditor2's onTabChanged, unchanged.
 */
class FestivitaChangeRelay implements ChangeListener {
	final PeriodicitaEditor2 owner;

	FestivitaChangeRelay(PeriodicitaEditor2 owner) {
		this.owner = owner;
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		owner.onTabChanged(event);
	}
}
