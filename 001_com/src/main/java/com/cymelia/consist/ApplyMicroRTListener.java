package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event unchanged to the applyMicroRT method of the editor passed at
 * construction.
 */
class ApplyMicroRTListener implements ActionListener {
	final EditorOrarioFamiglia editor;

	ApplyMicroRTListener(EditorOrarioFamiglia editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.applyMicroRT(e);
	}
}
