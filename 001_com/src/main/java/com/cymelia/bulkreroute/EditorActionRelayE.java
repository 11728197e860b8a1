/*
 * Forwards each action event unchanged to the editor frame's rule-renaming handler, so a
 * component's listener can delegate there.
 */
package com.cymelia.bulkreroute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorActionRelayE implements ActionListener {
    final BulkRerouteFrame editor;

    EditorActionRelayE(BulkRerouteFrame editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        editor.onRenameRule(ae);
    }
}
