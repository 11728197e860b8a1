/*
 * Forwards the window-closing event to the frame's windowClosing or, when built for a
 * RailMLExportDialog, to its onWindowClosing. As a WindowAdapter it leaves every other window
 * event a no-op, and each constructor fills one target and nulls the other.
 */
package com.cymelia.railml;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener2 extends WindowAdapter {
    final RailMLExportFrame owner;
    /** Set instead of owner when the listener serves RailMLExportDialog. */
    final RailMLExportDialog dialog;


    WindowCloseListener2 ( RailMLExportFrame candidate )
    {
        super();
        owner = candidate;
        dialog = null;
    }



    WindowCloseListener2 ( RailMLExportDialog candidate ) {
        owner = null;
        dialog = candidate;
    }

    @Override
    public void windowClosing ( WindowEvent event )
    {
        if (owner != null) {
            owner.windowClosing( event);
        } else {
            dialog.onWindowClosing( event);
        }
    }
}
