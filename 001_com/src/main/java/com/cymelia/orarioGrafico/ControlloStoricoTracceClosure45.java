package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the event on unchanged to jRadioButtonCustomEdgeTypeColorsItemStateChanged of the trace history controller.
 */
class ControlloStoricoTracceClosure45 implements ItemListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure45(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    /**
     * Called on both selection and deselection, so switching between the colour options reaches
     * the controller twice.
     */
    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        controllo.jRadioButtonCustomEdgeTypeColorsItemStateChanged(itemevent);
    }
}
