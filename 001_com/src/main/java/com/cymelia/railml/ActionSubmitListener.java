/*
 * Sends each action event to the frame's startExport or, when built for a RailMLExportDialog, to
 * its onExportClicked. Each constructor fills one target and nulls the other, and actionPerformed
 * picks the target by testing owner for null.
 */
package com.cymelia.railml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionSubmitListener implements ActionListener {
    final RailMLExportFrame owner;
    /** Set instead of owner when the listener serves RailMLExportDialog. */
    final RailMLExportDialog dialog;


    ActionSubmitListener ( RailMLExportFrame candidate ) {
        owner = candidate;
        dialog = null;
    }



    ActionSubmitListener ( RailMLExportDialog candidate ) {
        owner = null;
        dialog = candidate;
    }

    @Override
    public void actionPerformed ( ActionEvent event)
    {
        if (owner != null) {
            owner.startExport( event);
        } else {
            dialog.onExportClicked( event);
        }
    }
}
