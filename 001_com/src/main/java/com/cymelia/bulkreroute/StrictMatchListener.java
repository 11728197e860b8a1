/*
 * Forwards each action event unchanged to the frame's onStrictMatchChanged, keeping only the frame
 * reference it was built with.
 */
package com.cymelia.bulkreroute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StrictMatchListener implements ActionListener {

    final BulkRerouteFrame parent;

    StrictMatchListener(BulkRerouteFrame parent) {
        this.parent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        parent.onStrictMatchChanged(evt);
    }

}
