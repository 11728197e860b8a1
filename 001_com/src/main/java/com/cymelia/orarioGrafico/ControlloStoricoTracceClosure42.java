package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the event on unchanged to jCheckBoxKmPointsAssolutiItemStateChanged of the trace history controller.
 */
class ControlloStoricoTracceClosure42 implements ItemListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure42(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    /**
     * Called on both selection and deselection; the state change is passed on without being
     * checked.
     */
    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        controllo.jCheckBoxKmPointsAssolutiItemStateChanged(itemevent);
    }
}
