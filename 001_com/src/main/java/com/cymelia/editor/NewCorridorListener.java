/*
 * Action listener that hands every action event, unchanged, to the corridor editor's
 * openNewCorridor method.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewCorridorListener implements ActionListener {
	final CorridorEditor editor;

	NewCorridorListener(CorridorEditor editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.openNewCorridor(e);
	}

}
