/*
 * Forwards each action event unchanged to the frame's onFromStopTypeChanged, keeping only the
 * frame reference it was built with.
 */
package com.cymelia.bulkreroute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FromStopTypeListener implements ActionListener {

    final BulkRerouteFrame parent;

    FromStopTypeListener(BulkRerouteFrame parent) {
        this.parent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        parent.onFromStopTypeChanged(evt);
    }

}
