/*
 * Action listener that hands every action event, unchanged, to the corridor editor's importCsv
 * method.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportCsvListener implements ActionListener {
	final CorridorEditor editor;

	ImportCsvListener(CorridorEditor editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.importCsv(e);
	}

}
