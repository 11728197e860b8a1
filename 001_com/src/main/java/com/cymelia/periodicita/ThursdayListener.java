/*
 * Attached to jCheckBoxGiovedi in PeriodicityPanel; each click goes to onDayChanged, which
 * re-applies the calendar editor.
 */
package com.cymelia.periodicita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ThursdayListener implements ActionListener {
	final PeriodicityPanel owner;

	ThursdayListener(PeriodicityPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		owner.onDayChanged(evt);
	}
}
