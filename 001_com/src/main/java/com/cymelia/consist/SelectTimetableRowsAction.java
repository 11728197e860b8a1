package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.util.HashSet;

import javax.swing.AbstractAction;

/**
 * Captures the table's selected rows into the editor's shared set, then runs applyTransitoToSelection on them.
 */
class SelectTimetableRowsAction extends AbstractAction {
    final EditorOrarioFamiglia editor;

    SelectTimetableRowsAction(EditorOrarioFamiglia timetableEditor) {
        this.editor = timetableEditor;
    }

    @Override // javax.swing.AbstractAction, javax.swing.Action
    public void actionPerformed(ActionEvent actionEvent) {
        // Cancelling an active edit first means the pending cell value is discarded, not
        // committed, before selection is read.
        if (this.editor.jTableOrarioFamiglia.isEditing()) {
            this.editor.jTableOrarioFamiglia.editingCanceled(null);
        }
        // With nothing selected the set is left untouched and applyTransitoToSelection is not called.
        if (this.editor.jTableOrarioFamiglia.getSelectedRowCount() > 0) {
            // remember the rows selected at the moment the action fired
            if (this.editor.righeSelezionateAlClick == null) {
                this.editor.righeSelezionateAlClick = new HashSet<>();
            } else {
                // The same set is reused across firings, so earlier selections never leak into
                // this one.
                this.editor.righeSelezionateAlClick.clear();
            }
            for (int i : this.editor.jTableOrarioFamiglia.getSelectedRows()) {
                this.editor.righeSelezionateAlClick.add(i);
            }
            // The set must already be filled here; applyTransitoToSelection gets null instead of the event.
            this.editor.applyTransitoToSelection(null);
        }
    }
}
