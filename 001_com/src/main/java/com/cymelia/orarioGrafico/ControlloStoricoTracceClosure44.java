package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the event on unchanged to jRadioButtonDefaultEdgeTypeColorsItemStateChanged of the trace history controller.
 */
class ControlloStoricoTracceClosure44 implements ItemListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure44(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    /**
     * Called on both selection and deselection, so switching between the colour options reaches
     * the controller twice.
     */
    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        controllo.jRadioButtonDefaultEdgeTypeColorsItemStateChanged(itemevent);
    }
}
