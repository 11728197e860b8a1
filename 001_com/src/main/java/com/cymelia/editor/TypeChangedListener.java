/*
 * Action listener that hands every action event, unchanged, to the corridor editor's onTypeChanged
 * method.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TypeChangedListener implements ActionListener {
	final CorridorEditor editor;

	TypeChangedListener(CorridorEditor editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.onTypeChanged(e);
	}

}
