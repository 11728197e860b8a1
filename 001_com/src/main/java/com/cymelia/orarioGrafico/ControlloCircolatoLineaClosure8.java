/*
 * A change listener that forwards every ChangeEvent from its component to the controller's
 * jSpinnerIntervalloTaccheLungheStateChanged, passing the event along unchanged.
 */
package com.cymelia.orarioGrafico;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ControlloCircolatoLineaClosure8 implements ChangeListener {
    final ControlloCircolatoLinea controllo;

    ControlloCircolatoLineaClosure8(ControlloCircolatoLinea controllo) {
        this.controllo = controllo;
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        this.controllo.jSpinnerIntervalloTaccheLungheStateChanged(event);
    }
}
