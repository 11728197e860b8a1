package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards apply micro TT actions to the editor.
 */
class ApplyMicroTTListener implements ActionListener {
	final TimetableEditor editor;

	ApplyMicroTTListener(TimetableEditor editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.applyMicroTT(e);
	}
}
