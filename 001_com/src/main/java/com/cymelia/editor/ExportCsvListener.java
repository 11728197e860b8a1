/*
 * Action listener that hands every action event, unchanged, to the corridor editor's exportCsv
 * method.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportCsvListener implements ActionListener {
	final CorridorEditor editor;

	ExportCsvListener(CorridorEditor editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.exportCsv(e);
	}

}
