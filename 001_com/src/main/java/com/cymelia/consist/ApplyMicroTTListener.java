package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event unchanged to the applyMicroTT method of the editor passed at
 * construction.
 */
class ApplyMicroTTListener implements ActionListener {
	final EditorOrarioFamiglia editor;

	ApplyMicroTTListener(EditorOrarioFamiglia editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.applyMicroTT(e);
	}
}
