/*
 * ChangeListener bound at construction to one trace history controller; the handler runs on every
 * state change of the watched component, and the event carries only its source, not the new value.
 */
package com.cymelia.orarioGrafico;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Hands the event on unchanged to jSpinnerTrasparenzaRitardiSecondariNonSelezionatiStateChanged of the trace history controller.
 */
class ControlloStoricoTracceClosure43 implements ChangeListener {

    /**
     * Set once by the constructor; every event from this listener goes to this same controller.
     */
    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure43(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void stateChanged(ChangeEvent changeevent) {
        controllo.jSpinnerTrasparenzaRitardiSecondariNonSelezionatiStateChanged(changeevent);
    }
}
