/*
 * Forwards each action event unchanged to the onMicroCalculatorRequested method of the editor
 * passed at construction.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MicroCalculatorListener implements ActionListener {
	final EditorOrarioFamiglia editor;

	MicroCalculatorListener(EditorOrarioFamiglia editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.onMicroCalculatorRequested(e);
	}
}
