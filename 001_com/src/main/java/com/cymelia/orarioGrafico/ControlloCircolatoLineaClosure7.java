/*
 * A change listener that hands each ChangeEvent from its component, unchanged, to the controller's
 * jSpinnerIntervalloTaccheCorteStateChanged, doing no work of its own.
 */
package com.cymelia.orarioGrafico;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ControlloCircolatoLineaClosure7 implements ChangeListener {
    final ControlloCircolatoLinea controllo;

    ControlloCircolatoLineaClosure7(ControlloCircolatoLinea controllo) {
        this.controllo = controllo;
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        this.controllo.jSpinnerIntervalloTaccheCorteStateChanged(event);
    }
}
