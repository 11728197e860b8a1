/*
 * Relays each action event from the component it is attached to into
 * ControlloRostering.jButtonCalcolaGiriActionPerformed, so the handling stays in the panel class.
 */
package com.cymelia.rostering;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControlloRosteringClosure10 implements ActionListener {

    final ControlloRostering controlloRostering;

    ControlloRosteringClosure10(ControlloRostering controlloRostering) {
        this.controlloRostering = controlloRostering;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        controlloRostering.jButtonCalcolaGiriActionPerformed(evt);
    }

}
