package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the event on unchanged to jCheckBoxCaricaFileItemStateChanged of the trace history controller.
 */
class ControlloStoricoTracceClosure48 implements ItemListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure48(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    /**
     * Called on both selection and deselection; the state change is passed on without being
     * checked.
     */
    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        controllo.jCheckBoxCaricaFileItemStateChanged(itemevent);
    }
}
