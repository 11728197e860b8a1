package com.cymelia.railml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes action events on to RailMLExportFrame.ignoreAction.
 */
class ActionDelegateListener implements ActionListener {
    final RailMLExportFrame owner;


    ActionDelegateListener ( RailMLExportFrame candidate ) {
        owner = candidate;
    }


    @Override
    public void actionPerformed ( ActionEvent event) {
        owner.ignoreAction( event);
    }
}
