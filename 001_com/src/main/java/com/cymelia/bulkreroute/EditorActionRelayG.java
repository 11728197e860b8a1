/*
 * Forwards each action event unchanged to the editor frame's new-rule handler, so a component's
 * listener can delegate there.
 */
package com.cymelia.bulkreroute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorActionRelayG implements ActionListener {
    final BulkRerouteFrame editor;

    EditorActionRelayG(BulkRerouteFrame editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        editor.onNewRule(ae);
    }
}
