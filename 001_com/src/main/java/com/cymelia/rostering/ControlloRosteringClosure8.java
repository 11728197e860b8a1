package com.cymelia.rostering;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes each action event straight to ControlloRostering.jButtonCaricaActionPerformed, so the
 * logic for this control lives in the panel rather than here.
 */
class ControlloRosteringClosure8 implements ActionListener {

    final ControlloRostering controlloRostering;

    ControlloRosteringClosure8(ControlloRostering controlloRostering) {
        this.controlloRostering = controlloRostering;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        controlloRostering.jButtonCaricaActionPerformed(evt);
    }

}
