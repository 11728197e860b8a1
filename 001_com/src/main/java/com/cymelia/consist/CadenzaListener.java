package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event unchanged to the onCadenzaChanged method of the editor passed at
 * construction.
 */
class CadenzaListener implements ActionListener {
	final EditorOrarioFamiglia editor;

	CadenzaListener(EditorOrarioFamiglia editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.onCadenzaChanged(e);
	}
}
