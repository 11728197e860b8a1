package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the event on unchanged to jCheckBoxMostraTitoloItemStateChanged of the trace history controller.
 */
class ControlloStoricoTracceClosure20 implements ItemListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure20(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        // Fires for selection and deselection alike; the handler gets the new state only through
        // the event.
        controllo.jCheckBoxMostraTitoloItemStateChanged(itemevent);
    }
}
