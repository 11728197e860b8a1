/*
 * Forwards every action event it receives, unchanged, to the held editor's onNewClicked handler.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteActionListener implements ActionListener {
	final LocalityEditor editor;

	DeleteActionListener(LocalityEditor editor) {
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent e) {
		editor.onNewClicked(e);
	}
}
