/*
 * Forwards each action event unchanged to the frame's onToStopTypeChanged, keeping only the frame
 * reference it was built with.
 */
package com.cymelia.bulkreroute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToStopTypeListener implements ActionListener {

    final BulkRerouteFrame parent;

    ToStopTypeListener(BulkRerouteFrame parent) {
        this.parent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        parent.onToStopTypeChanged(evt);
    }

}
