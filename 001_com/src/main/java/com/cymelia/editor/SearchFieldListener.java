/*
 * Reads the whole current text of the editor's search field after each change and passes it to the
 * corridor table model's setFiltro.
 */
package com.cymelia.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Aggiorna il filtro della tabella dei corridoi al variare del campo di ricerca
 *
 */
class SearchFieldListener implements DocumentListener {
	final CorridorEditor editor;

	SearchFieldListener(CorridorEditor editor) {
		this.editor = editor;
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		// All three document callbacks do the same, so inserts, removals and attribute changes
		// each re-filter with the full current text.
		editor.tableModelCorridoi.setFiltro(editor.searchFieldFiltroStazione.getText());
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		editor.tableModelCorridoi.setFiltro(editor.searchFieldFiltroStazione.getText());
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		editor.tableModelCorridoi.setFiltro(editor.searchFieldFiltroStazione.getText());
	}
}
