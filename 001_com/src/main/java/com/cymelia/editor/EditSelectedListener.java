/*
 * Action listener that hands every action event, unchanged, to the corridor editor's editSelected
 * method.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditSelectedListener implements ActionListener {
	final CorridorEditor editor;

	EditSelectedListener(CorridorEditor editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.editSelected(e);
	}

}
