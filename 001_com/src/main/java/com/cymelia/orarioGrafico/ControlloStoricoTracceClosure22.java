package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the event on unchanged to jCheckBoxMostraDataItemStateChanged of the trace history controller.
 */
class ControlloStoricoTracceClosure22 implements ItemListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure22(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        // Selecting an already selected box fires nothing, so each call here reflects a real
        // change of state.
        controllo.jCheckBoxMostraDataItemStateChanged(itemevent);
    }
}
