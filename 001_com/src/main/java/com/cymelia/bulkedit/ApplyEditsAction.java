/*
 * Swing action listener that forwards each action event unchanged to the editor window's
 * applyEdits method.
 */
package com.cymelia.bulkedit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyEditsAction implements ActionListener {

    final BulkEditorWindow editor;

    ApplyEditsAction(BulkEditorWindow editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.applyEdits(e);
    }
}
