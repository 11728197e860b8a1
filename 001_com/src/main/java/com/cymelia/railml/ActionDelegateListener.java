/*
 * Routes each action event to whichever of two targets the listener was built for: a
 * RailMLExportFrame gets ignoreAction, a RailMLExportDialog gets onBrowseRollingstockFile. Each
 * constructor sets exactly one target and leaves the other null.
 */
package com.cymelia.railml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionDelegateListener implements ActionListener {
    final RailMLExportFrame owner;
    /** Set instead of owner when the listener serves RailMLExportDialog. */
    final RailMLExportDialog dialog;


    ActionDelegateListener ( RailMLExportFrame candidate ) {
        owner = candidate;
        dialog = null;
    }



    ActionDelegateListener ( RailMLExportDialog candidate ) {
        owner = null;
        dialog = candidate;
    }

    @Override
    public void actionPerformed ( ActionEvent event) {
        // owner is tested first, so a null candidate to either constructor leaves both fields null
        // and the dialog call then throws NullPointerException.
        if (owner != null) {
            owner.ignoreAction( event);
        } else {
            dialog.onBrowseRollingstockFile( event);
        }
    }
}
