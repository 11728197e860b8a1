package com.cymelia.orarioGrafico;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Hands the event on unchanged to jSpinnerIntervalloTaccheGrigieStateChanged of the trace history controller.
 */
class ControlloStoricoTracceClosure19 implements ChangeListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure19(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    /**
     * With the standard spinner models, setting the value already held sends no event, so only
     * real changes arrive here.
     */
    @Override
    public void stateChanged(ChangeEvent changeevent) {
        controllo.jSpinnerIntervalloTaccheGrigieStateChanged(changeevent);
    }
}
