package com.cymelia.bulkedit;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Relays every selection change to the editor so the interpolated view follows the current
 * selection.
 */
class SelectionChangeForwarder implements ListSelectionListener {

    final BulkEditorWindow editor;

    SelectionChangeForwarder(BulkEditorWindow editor) {
        this.editor = editor;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        editor.refreshInterpolatedFromSelection();
    }
}
