/*
 * Action listener that hands every action event, unchanged, to the corridor editor's
 * createFromRoute method.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CreateFromRouteListener implements ActionListener {
	final CorridorEditor editor;

	CreateFromRouteListener(CorridorEditor editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.createFromRoute(e);
	}

}
