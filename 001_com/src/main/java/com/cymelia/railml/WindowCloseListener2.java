package com.cymelia.railml;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Passes the window-closing event on to RailMLExportFrame.windowClosing.
 */
class WindowCloseListener2 extends WindowAdapter {
    final RailMLExportFrame owner;


    WindowCloseListener2 ( RailMLExportFrame candidate )
    {
        super();
        owner = candidate;
    }


    @Override
    public void windowClosing ( WindowEvent event )
    {
        owner.windowClosing( event);
    }
}
