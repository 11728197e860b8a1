package com.cymelia.rostering;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event it receives to ControlloRostering.jButtonSaveActionPerformed,
 * passing the event through unchanged so the panel does the work.
 */
class ControlloRosteringClosure14 implements ActionListener {

    final ControlloRostering controlloRostering;

    ControlloRosteringClosure14(ControlloRostering controlloRostering) {
        this.controlloRostering = controlloRostering;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        controlloRostering.jButtonSaveActionPerformed(evt);
    }

}
