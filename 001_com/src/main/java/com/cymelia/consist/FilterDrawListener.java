package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards filter-draw actions to the editor.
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
