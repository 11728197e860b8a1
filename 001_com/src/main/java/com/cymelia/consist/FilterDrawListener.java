/*
 * Passes every action event it receives straight to saveFromButton on the EditorOrarioFamiglia
 * instance supplied to its constructor.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the save button to the editor.
 */
class FilterDrawListener implements ActionListener {
	final EditorOrarioFamiglia editor;

	FilterDrawListener(EditorOrarioFamiglia editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.saveFromButton(e);
	}
}
