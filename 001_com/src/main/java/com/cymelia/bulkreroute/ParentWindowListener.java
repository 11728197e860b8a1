/*
 * Forwards only window-closing events to the frame's onWindowClosing; other window events use
 * WindowAdapter's empty defaults.
 */
package com.cymelia.bulkreroute;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ParentWindowListener extends WindowAdapter {

    final BulkRerouteFrame parent;

    ParentWindowListener(BulkRerouteFrame parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void windowClosing(WindowEvent we) {
        parent.onWindowClosing(we);
    }

}
