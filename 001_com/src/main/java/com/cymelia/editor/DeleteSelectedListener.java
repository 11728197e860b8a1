/*
 * Action listener that hands every action event, unchanged, to the corridor editor's
 * deleteSelected method.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteSelectedListener implements ActionListener {
	final CorridorEditor editor;

	DeleteSelectedListener(CorridorEditor editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.deleteSelected(e);
	}

}
