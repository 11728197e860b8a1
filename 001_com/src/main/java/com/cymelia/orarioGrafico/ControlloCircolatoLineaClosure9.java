/*
 * A change listener that relays each ChangeEvent from its component to the controller's
 * jSpinnerIntervalloTaccheGrigieStateChanged and contains no logic of its own.
 */
package com.cymelia.orarioGrafico;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ControlloCircolatoLineaClosure9 implements ChangeListener {
    final ControlloCircolatoLinea controllo;

    ControlloCircolatoLineaClosure9(ControlloCircolatoLinea controllo) {
        this.controllo = controllo;
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        this.controllo.jSpinnerIntervalloTaccheGrigieStateChanged(event);
    }
}
