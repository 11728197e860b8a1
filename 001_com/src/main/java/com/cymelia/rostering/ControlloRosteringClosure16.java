package com.cymelia.rostering;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes each action event straight to ControlloRostering.jRadioButtonColoriTreniActionPerformed,
 * so the logic for this control lives in the panel rather than here.
 */
class ControlloRosteringClosure16 implements ActionListener {

    final ControlloRostering controlloRostering;

    ControlloRosteringClosure16(ControlloRostering controlloRostering) {
        this.controlloRostering = controlloRostering;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        controlloRostering.jRadioButtonColoriTreniActionPerformed(evt);
    }

}
