package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the event on unchanged to jCheckBoxMostraOreArriviPartenzeItemStateChanged of the trace history controller.
 */
class ControlloStoricoTracceClosure28 implements ItemListener {

    /**
     * Set once in the constructor; every item event this listener receives goes to this one
     * controller.
     */
    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure28(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    /**
     * Called on both selection and deselection; the state change is passed on without being
     * checked here.
     */
    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        controllo.jCheckBoxMostraOreArriviPartenzeItemStateChanged(itemevent);
    }
}
