/*
 * Attached to jCheckBoxSabato in PeriodicityPanel; each click goes to onDayChanged, which
 * re-applies the calendar editor.
 */
package com.cymelia.periodicita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaturdayListener implements ActionListener {
	final PeriodicityPanel owner;

	SaturdayListener(PeriodicityPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		owner.onDayChanged(evt);
	}
}
