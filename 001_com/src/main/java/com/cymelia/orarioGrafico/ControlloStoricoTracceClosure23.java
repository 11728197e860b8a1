/*
 * Adapts ItemListener callbacks into calls on one trace history controller, keeping only the
 * controller reference and no state of its own.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the event on unchanged to jCheckBoxMostraDistanzeaggiornaRappresentazioneInterdistanze of the trace history controller.
 */
class ControlloStoricoTracceClosure23 implements ItemListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure23(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        // The state change is not filtered, so both selection and deselection reach the
        // controller.
        controllo.jCheckBoxMostraDistanzeaggiornaRappresentazioneInterdistanze(itemevent);
    }
}
