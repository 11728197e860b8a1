/*
 * Forwards each action event unchanged to the frame's onAddViaStation, keeping only the frame
 * reference it was built with.
 */
package com.cymelia.bulkreroute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddViaStationListener implements ActionListener {

    final BulkRerouteFrame parent;

    AddViaStationListener(BulkRerouteFrame parent) {
        this.parent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        parent.onAddViaStation(evt);
    }

}
