/*
 * Cancels any cell edit open on the editor's timetable table; if rows are selected, stores them in
 * the editor's shared righeSelezionateAlClick set and calls applyFermataToSelection with a null
 * event.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.util.HashSet;

import javax.swing.AbstractAction;

class RowSelectionAction extends AbstractAction {
	final EditorOrarioFamiglia editor;

	RowSelectionAction(EditorOrarioFamiglia editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (editor.jTableOrarioFamiglia.isEditing())
			editor.jTableOrarioFamiglia.editingCanceled(null);

		if (editor.jTableOrarioFamiglia.getSelectedRowCount() > 0) {

			// The set is created on first use and cleared later, so it holds only the current
			// selection.
			if (editor.righeSelezionateAlClick == null)
				editor.righeSelezionateAlClick = new HashSet<Integer>();
			else
				editor.righeSelezionateAlClick.clear();

			// These are view row indices as returned by the table, not model indices.
			for (int row : editor.jTableOrarioFamiglia.getSelectedRows()) {
				editor.righeSelezionateAlClick.add(row);
			}

			editor.applyFermataToSelection(null);
		}
	}
}
