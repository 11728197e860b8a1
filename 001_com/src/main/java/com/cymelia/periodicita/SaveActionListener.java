/*
 * Passes each action event from the editor's save button, unchanged, to its owning frame's onSave
 * handler.
 */
package com.cymelia.periodicita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveActionListener implements ActionListener {
	final HolidayEditorFrame owner;

	SaveActionListener(HolidayEditorFrame owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		owner.onSave(evt);
	}
}
