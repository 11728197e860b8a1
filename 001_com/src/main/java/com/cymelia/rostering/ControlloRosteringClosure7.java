package com.cymelia.rostering;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event from the component it is attached to into
 * ControlloRostering.jComboBoxGruppoCollezioniActionPerformed, so the handling stays in the panel
 * class.
 */
class ControlloRosteringClosure7 implements ActionListener {

    final ControlloRostering controlloRostering;

    ControlloRosteringClosure7(ControlloRostering controlloRostering) {
        this.controlloRostering = controlloRostering;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        controlloRostering.jComboBoxGruppoCollezioniActionPerformed(evt);
    }

}
