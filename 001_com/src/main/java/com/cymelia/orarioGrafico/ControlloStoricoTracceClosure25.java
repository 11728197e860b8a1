/*
 * Connects item events to the trace history controller by direct delegation, with the controller
 * reference as its only state.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the event on unchanged to jRadioButtonMostraInterdistanzeaggiornaRappresentazioneInterdistanze of the trace history controller.
 */
class ControlloStoricoTracceClosure25 implements ItemListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure25(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        // Called on selection and on deselection alike; any check of which one occurred is left to
        // the controller, through the passed event.
        controllo.jRadioButtonMostraInterdistanzeaggiornaRappresentazioneInterdistanze(itemevent);
    }
}
