package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the action to PublishedTimesDialog.onCancel, for the same reason as
 * ActionForwarderA.
 */
class ActionForwarderB implements ActionListener {

    final PublishedTimesDialog target;

    ActionForwarderB(PublishedTimesDialog target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        target.onCancel(event);
    }
}
