package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends the action to PublishedTimesDialog.onCreate, so the listener can live outside the
 * dialog class.
 */
class ActionForwarderA implements ActionListener {

    final PublishedTimesDialog target;

    ActionForwarderA(PublishedTimesDialog target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        target.onCreate(event);
    }
}
