package com.cymelia.railml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes action events on to RailMLExportFrame.progressCompleted.
 */
class ActionResetListener implements ActionListener {
    final RailMLExportFrame owner;


    ActionResetListener ( RailMLExportFrame candidate ) {
        owner = candidate;
    }


    @Override
    public void actionPerformed ( ActionEvent event)
    {
        owner.progressCompleted( event);
    }
}
