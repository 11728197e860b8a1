package com.cymelia.railml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the cancel button's action event to the dialog's cancel handler.
 */
class CancelButtonListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.onCancelClick(e);
    }

    final RailMLImportDialog owner;
    CancelButtonListener (final RailMLImportDialog owner) {this.owner = owner;}

}
