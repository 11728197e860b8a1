/*
 * Action listener that hands every action event, unchanged, to the corridor editor's
 * handleSaveRequest method.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveRequestListener implements ActionListener {
	final CorridorEditor editor;

	SaveRequestListener(CorridorEditor editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.handleSaveRequest(e);
	}

}
