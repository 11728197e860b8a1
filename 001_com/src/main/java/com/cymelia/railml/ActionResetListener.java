/*
 * Sends each action event to the frame's cancel or, when built for a RailMLExportDialog, to its
 * onCancelClicked. Each constructor fills one target and nulls the other, and actionPerformed
 * picks the target by testing owner for null.
 */
package com.cymelia.railml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionResetListener implements ActionListener {
    final RailMLExportFrame owner;
    /** Set instead of owner when the listener serves RailMLExportDialog. */
    final RailMLExportDialog dialog;


    ActionResetListener ( RailMLExportFrame candidate ) {
        owner = candidate;
        dialog = null;
    }



    ActionResetListener ( RailMLExportDialog candidate ) {
        owner = null;
        dialog = candidate;
    }

    @Override
    public void actionPerformed ( ActionEvent event)
    {
        if (owner != null) {
            owner.cancel( event);
        } else {
            dialog.onCancelClicked( event);
        }
    }
}
