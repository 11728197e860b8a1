/*
 * Action listener that hands every action event, unchanged, to the corridor editor's copySelected
 * method.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopySelectedListener implements ActionListener {
	final CorridorEditor editor;

	CopySelectedListener(CorridorEditor editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.copySelected(e);
	}

}
