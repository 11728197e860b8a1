package com.cymelia.railml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes action events on to RailMLExportFrame.propertyChanged.
 */
class ActionSubmitListener implements ActionListener {
    final RailMLExportFrame owner;


    ActionSubmitListener ( RailMLExportFrame candidate ) {
        owner = candidate;
    }


    @Override
    public void actionPerformed ( ActionEvent event)
    {
        owner.propertyChanged( event);
    }
}
