package com.cymelia.orarioGrafico;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Hands the event on unchanged to jSpinnerIntervalloTaccheCorteStateChanged of the trace history controller.
 */
class ControlloStoricoTracceClosure17 implements ChangeListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure17(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    /**
     * Spinner models report every value change, whether from typing, the arrows or setValue in
     * code, and each arrives here.
     */
    @Override
    public void stateChanged(ChangeEvent changeevent) {
        controllo.jSpinnerIntervalloTaccheCorteStateChanged(changeevent);
    }
}
