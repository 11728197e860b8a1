package com.cymelia.orarioGrafico;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Hands the event on unchanged to jSpinnerIntervalloTaccheLungheStateChanged of the trace history controller.
 */
class ControlloStoricoTracceClosure18 implements ChangeListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure18(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    /**
     * Setting the spinner value from code also fires this, so setup that changes the value can
     * trigger the handler.
     */
    @Override
    public void stateChanged(ChangeEvent changeevent) {
        controllo.jSpinnerIntervalloTaccheLungheStateChanged(changeevent);
    }
}
