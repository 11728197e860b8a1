/*
 * Forwards each focus-lost event unchanged to the onServiceCodeFocusLost method of the editor
 * passed at construction.
 */
package com.cymelia.consist;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ServiceCodeFocusListener extends FocusAdapter {
	final EditorOrarioFamiglia editor;

	ServiceCodeFocusListener(EditorOrarioFamiglia editor) {
		this.editor = editor;
	}

	@Override
	public void focusLost(FocusEvent e) {
		editor.onServiceCodeFocusLost(e);
	}
}
