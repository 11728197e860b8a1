/*
 * Forwards every mouse click to the frame's onChoosePathMouse; presses, releases and motion fall
 * through to MouseAdapter's empty defaults.
 */
package com.cymelia.bulkreroute;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ParentMouseClickListener extends MouseAdapter {

    final BulkRerouteFrame parent;

    ParentMouseClickListener(BulkRerouteFrame parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        parent.onChoosePathMouse(me);
    }

}
