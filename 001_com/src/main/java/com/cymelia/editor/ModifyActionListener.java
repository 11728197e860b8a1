/*
 * Forwards every action event it receives, unchanged, to the held editor's onModifyClicked
 * handler.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModifyActionListener implements ActionListener {
	final LocalityEditor editor;

	ModifyActionListener(LocalityEditor editor) {
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent e) {
		editor.onModifyClicked(e);
	}
}
