/*
 * Sends every change of the offset spinner to PeriodicityPanel.onOffsetChanged, which retitles the
 * tab and re-applies the editor.
 */
package com.cymelia.periodicita;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class OffsetChangeListener implements ChangeListener {
	final PeriodicityPanel owner;

	OffsetChangeListener(PeriodicityPanel owner) {
		this.owner = owner;
	}

	@Override
	public void stateChanged(ChangeEvent evt) {
		owner.onOffsetChanged(evt);
	}
}
