/*
 * Stateless action listener that passes each received action event straight to the editor window's
 * copyEditingList method.
 */
package com.cymelia.bulkedit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopyEditingListAction implements ActionListener {

    final BulkEditorWindow editor;

    CopyEditingListAction(BulkEditorWindow editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.copyEditingList(e);
    }
}
