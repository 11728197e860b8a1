package com.cymelia.consist;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Leaving the first departure field lets the editor act on it.
 */
class HourFocusListener extends FocusAdapter {
	final EditorOrarioFamiglia editor;

	HourFocusListener(EditorOrarioFamiglia editor) {
		this.editor = editor;
	}

	@Override
	public void focusLost(FocusEvent e) {
		editor.onPartenzaPrimoFocusLost(e);
	}
}
