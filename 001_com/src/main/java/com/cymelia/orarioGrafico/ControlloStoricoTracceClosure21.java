package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the event on unchanged to jCheckBoxOreInBassoItemStateChanged of the trace history controller.
 */
class ControlloStoricoTracceClosure21 implements ItemListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure21(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        // Changing the box with setSelected in code also produces an item event, so the handler
        // runs then too.
        controllo.jCheckBoxOreInBassoItemStateChanged(itemevent);
    }
}
