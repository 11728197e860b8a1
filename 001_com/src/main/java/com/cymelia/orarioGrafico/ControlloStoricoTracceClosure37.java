/*
 * ItemListener bound at construction to one trace history controller; the watched item's selected
 * and deselected changes both arrive here, and the handler tells them apart from the event it
 * receives.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the event on unchanged to jRadioButtonNumeriTreniCircolatoOnOveraggiornaRappresentazioneNumeriTreni of the trace history controller.
 */
class ControlloStoricoTracceClosure37 implements ItemListener {

    /**
     * Set once by the constructor; every event from this listener goes to this same controller.
     */
    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure37(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        controllo.jRadioButtonNumeriTreniCircolatoOnOveraggiornaRappresentazioneNumeriTreni(itemevent);
    }
}
