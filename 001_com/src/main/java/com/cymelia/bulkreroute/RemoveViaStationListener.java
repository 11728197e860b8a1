/*
 * Forwards each action event unchanged to the frame's onRemoveViaStation, keeping only the frame
 * reference it was built with.
 */
package com.cymelia.bulkreroute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveViaStationListener implements ActionListener {

    final BulkRerouteFrame parent;

    RemoveViaStationListener(BulkRerouteFrame parent) {
        this.parent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        parent.onRemoveViaStation(evt);
    }

}
