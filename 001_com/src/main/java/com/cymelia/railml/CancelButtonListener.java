/*
 * Sends a cancel action to one of two targets: the import dialog's onCancelClick, or the period
 * dialog's onCancel. Each constructor sets one target and leaves the other null, and the null
 * check in actionPerformed picks the branch.
 */
package com.cymelia.railml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        // The period-dialog constructor leaves owner null, which selects the second branch.
        if (owner != null) {
            owner.onCancelClick(e);
        } else {
            dialog.onCancel(e);
        }
    }

    final RailMLImportDialog owner;
    CancelButtonListener (final RailMLImportDialog owner) {this.owner = owner; this.dialog = null;}

    /**
     * Routes the cancel button to the period dialog's onCancel.
     */
    final TimetablePeriodDialog2 dialog;
    CancelButtonListener (TimetablePeriodDialog2 candidate) {this.owner = null; this.dialog = candidate;}

}
