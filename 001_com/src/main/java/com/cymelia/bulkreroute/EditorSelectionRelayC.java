/*
 * Forwards each list selection change unchanged to the editor frame's rule-selection handler, so
 * the frame can react to a newly selected rule.
 */
package com.cymelia.bulkreroute;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class EditorSelectionRelayC implements ListSelectionListener {
    final BulkRerouteFrame editor;

    EditorSelectionRelayC(BulkRerouteFrame editor) {
        this.editor = editor;
    }

    @Override
    public void valueChanged(ListSelectionEvent lse) {
        editor.onRuleSelected(lse);
    }
}
