/*
 * Action listener that hands every action event, unchanged, to the corridor editor's
 * invertSelected method.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InvertSelectedListener implements ActionListener {
	final CorridorEditor editor;

	InvertSelectedListener(CorridorEditor editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.invertSelected(e);
	}

}
