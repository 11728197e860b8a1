/*
 * Forwards each action event unchanged to the editor frame's reroute handler, so a component's
 * listener delegates there.
 */
package com.cymelia.bulkreroute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorActionRelayD implements ActionListener {
    final BulkRerouteFrame editor;

    EditorActionRelayD(BulkRerouteFrame editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        editor.onReroute(ae);
    }
}
