/*
 * Passes each action event from the editor's add button, unchanged, to its owning frame's onAddNew
 * handler.
 */
package com.cymelia.periodicita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddActionListener implements ActionListener {
	final HolidayEditorFrame owner;

	AddActionListener(HolidayEditorFrame owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		owner.onAddNew(evt);
	}
}
