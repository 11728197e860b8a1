/*
 * Passes each action event from the editor's delete button, unchanged, to its owning frame's
 * onDelete handler.
 */
package com.cymelia.periodicita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteActionListener implements ActionListener {
	final HolidayEditorFrame owner;

	DeleteActionListener(HolidayEditorFrame owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		owner.onDelete(evt);
	}
}
