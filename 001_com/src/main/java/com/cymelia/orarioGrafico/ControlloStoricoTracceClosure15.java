package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the event on unchanged to jCheckBoxDimensioniPersonalizzateItemStateChanged of the trace history controller.
 */
class ControlloStoricoTracceClosure15 implements ItemListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure15(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    /**
     * Runs on both checking and unchecking, so the handler receives every toggle and reads the new
     * state from the event.
     */
    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        controllo.jCheckBoxDimensioniPersonalizzateItemStateChanged(itemevent);
    }
}
