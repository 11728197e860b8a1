package com.cymelia.consist;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Swing action that adds a passage at the end of the owning editor's train, passing no event through.
 */
class ResetPassagesAction extends AbstractAction {
    final TrainTimetableEditor owner;

    ResetPassagesAction(TrainTimetableEditor owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Passes null because an action may fire without a relevant event; addPassageAtEnd must
        // accept null.
        owner.addPassageAtEnd(null);
    }
}
