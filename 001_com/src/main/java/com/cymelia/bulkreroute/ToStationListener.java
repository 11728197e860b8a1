/*
 * Forwards each action event unchanged to the frame's onToStationChanged, keeping only the frame
 * reference it was built with.
 */
package com.cymelia.bulkreroute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToStationListener implements ActionListener {

    final BulkRerouteFrame parent;

    ToStationListener(BulkRerouteFrame parent) {
        this.parent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        parent.onToStationChanged(evt);
    }

}
