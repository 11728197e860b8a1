/*
 * Forwards each action event unchanged to the removeColor method of the editor passed at
 * construction.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveColorListener implements ActionListener {
	final EditorOrarioFamiglia editor;

	RemoveColorListener(EditorOrarioFamiglia editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.removeColor(e);
	}
}
