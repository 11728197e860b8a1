/*
 * Action listener that forwards every action event, unchanged and with no state of its own, to the
 * editor window's copyInterpolatedList method.
 */
package com.cymelia.bulkedit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopyInterpolatedListAction implements ActionListener {

    final BulkEditorWindow editor;

    CopyInterpolatedListAction(BulkEditorWindow editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.editor.copyInterpolatedList(e);
    }
}
