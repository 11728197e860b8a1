/*
 * Forwards each action event unchanged to the editor frame's type-code change handler, so a
 * component's listener can delegate there.
 */
package com.cymelia.bulkreroute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorActionRelayB implements ActionListener {
    final BulkRerouteFrame editor;

    EditorActionRelayB(BulkRerouteFrame editor) {
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        editor.onTipoCodiceChanged(ae);
    }
}
