package com.cymelia.bulkreroute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the editor's import of rules from CSV without any filtering of the event.
 */
class EditorActionRelayH implements ActionListener {
    final BulkRerouteFrame editor;

    EditorActionRelayH(BulkRerouteFrame editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        editor.importRulesFromCsv(ae);
    }
}
