/*
 * Forwards each action event unchanged to the frame's onFromStationChanged, keeping only the frame
 * reference it was built with.
 */
package com.cymelia.bulkreroute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FromStationListener implements ActionListener {

    final BulkRerouteFrame parent;

    FromStationListener(BulkRerouteFrame parent) {
        this.parent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        parent.onFromStationChanged(evt);
    }

}
