/*
 * Action listener that forwards every action event, unchanged and with no state of its own, to the
 * editor window's copySelectedEditing method.
 */
package com.cymelia.bulkedit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopySelectedEditingAction implements ActionListener {

    final BulkEditorWindow editor;

    CopySelectedEditingAction(BulkEditorWindow editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.editor.copySelectedEditing(e);
    }
}
