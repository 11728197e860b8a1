/*
 * Forwards each action event unchanged to the editDeviazioni method of the editor passed at
 * construction.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditDeviazioniListener implements ActionListener {
	final EditorOrarioFamiglia editor;

	EditDeviazioniListener(EditorOrarioFamiglia editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.editDeviazioni(e);
	}
}
