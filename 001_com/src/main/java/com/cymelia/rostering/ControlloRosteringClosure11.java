/*
 * Forwards every action event it receives to
 * ControlloRostering.jButtonResetRosteringActionPerformed, passing the event through unchanged so
 * the panel does the work.
 */
package com.cymelia.rostering;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControlloRosteringClosure11 implements ActionListener {

    final ControlloRostering controlloRostering;

    ControlloRosteringClosure11(ControlloRostering controlloRostering) {
        this.controlloRostering = controlloRostering;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        controlloRostering.jButtonResetRosteringActionPerformed(evt);
    }

}
