/*
 * Bridges item state changes from a Swing control to a single controller method that is fixed at
 * construction.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the event on unchanged to jRadioButtonMostraKmPointsaggiornaRappresentazioneInterdistanze of the trace history controller.
 */
class ControlloStoricoTracceClosure24 implements ItemListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure24(ControlloStoricoTracce controllostoricotracce) {
        super();
        // Assigned once into a final field, so a null argument fails only later, with a
        // NullPointerException on the first event.
        controllo = controllostoricotracce;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        controllo.jRadioButtonMostraKmPointsaggiornaRappresentazioneInterdistanze(itemevent);
    }
}
