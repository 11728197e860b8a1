package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the event on unchanged to jCheckBoxMostraTreniSenzaPianificatoItemStateChanged of the trace history controller.
 */
class ControlloStoricoTracceClosure29 implements ItemListener {

    /**
     * Set once in the constructor; every item event this listener receives goes to this one
     * controller.
     */
    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure29(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    /**
     * Called on both selection and deselection; the state change is passed on without being
     * checked here.
     */
    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        controllo.jCheckBoxMostraTreniSenzaPianificatoItemStateChanged(itemevent);
    }
}
