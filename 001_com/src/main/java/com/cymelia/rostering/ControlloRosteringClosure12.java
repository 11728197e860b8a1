/*
 * Passes each action event straight to ControlloRostering.jButtonEsportaActionPerformed, so the
 * logic for this control lives in the panel rather than here.
 */
package com.cymelia.rostering;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControlloRosteringClosure12 implements ActionListener {

    final ControlloRostering controlloRostering;

    ControlloRosteringClosure12(ControlloRostering controlloRostering) {
        this.controlloRostering = controlloRostering;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        controlloRostering.jButtonEsportaActionPerformed(evt);
    }

}
