/*
 * Extends WindowAdapter and overrides only windowClosing, so a closing window reaches
 * ControlloRostering.formWindowClosing and all other window events are ignored.
 */
package com.cymelia.rostering;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ControlloRosteringClosure5 extends WindowAdapter {

    final ControlloRostering controlloRostering;

    ControlloRosteringClosure5(ControlloRostering controlloRostering) {
        this.controlloRostering = controlloRostering;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        controlloRostering.formWindowClosing(evt);
    }

}
