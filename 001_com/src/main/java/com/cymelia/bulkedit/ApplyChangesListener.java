package com.cymelia.bulkedit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands the edit button's click to the family editor, which writes the edited rows.
 */
class ApplyChangesListener implements ActionListener {

    /**
     * The editor is held for as long as the button keeps this listener.
     */
    final FamigliaBulkEditor target;

    ApplyChangesListener(FamigliaBulkEditor target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event is passed on unchanged, and the editor decides what gets written.
        target.applyChanges(e);
    }
}
