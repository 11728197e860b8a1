/*
 * Lets a RoundingDialog register a listener object that hands each received event, unchanged, to
 * the dialog's cancel handler.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Forwards action events to {@link RoundingDialog#onCancel}. */
class ActionEventForwarder implements ActionListener {

    final RoundingDialog owner;

    ActionEventForwarder(RoundingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.onCancel(e);
    }
}
