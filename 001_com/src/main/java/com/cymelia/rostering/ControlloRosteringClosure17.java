package com.cymelia.rostering;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event it receives to
 * ControlloRostering.jSpinnerTrainNumberRotationDegreesStateChanged, passing the event through
 * unchanged so the panel reacts to the new value.
 */
class ControlloRosteringClosure17 implements ChangeListener {

    final ControlloRostering controlloRostering;

    ControlloRosteringClosure17(ControlloRostering controlloRostering) {
        this.controlloRostering = controlloRostering;
    }

    @Override
    public void stateChanged(ChangeEvent evt) {
        controlloRostering.jSpinnerTrainNumberRotationDegreesStateChanged(evt);
    }

}
