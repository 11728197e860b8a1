/*
 * Forwards each action event unchanged to the editor frame's rule-deletion handler, so a
 * component's listener can delegate there.
 */
package com.cymelia.bulkreroute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorActionRelayF implements ActionListener {
    final BulkRerouteFrame editor;

    EditorActionRelayF(BulkRerouteFrame editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        editor.onDeleteRule(ae);
    }
}
