package com.cymelia.rostering;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Extends MouseAdapter and overrides only mouseClicked, so clicks reach
 * ControlloRostering.jTableOutputMouseClicked and all other mouse events are ignored.
 */
class ControlloRosteringClosure13 extends MouseAdapter {

    final ControlloRostering controlloRostering;

    ControlloRosteringClosure13(ControlloRostering controlloRostering) {
        this.controlloRostering = controlloRostering;
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        controlloRostering.jTableOutputMouseClicked(evt);
    }

}
