/*
 * ItemListener bound at construction to one trace history controller; each selection change of the
 * watched item, on or off, reaches the handler, which reads the new state from the event it is
 * given.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the event on unchanged to jRadioButtonNumeriTreniCircolatoSempreaggiornaRappresentazioneNumeriTreni of the trace history controller.
 */
class ControlloStoricoTracceClosure38 implements ItemListener {

    /**
     * Set once by the constructor; every event from this listener goes to this same controller.
     */
    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure38(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        controllo.jRadioButtonNumeriTreniCircolatoSempreaggiornaRappresentazioneNumeriTreni(itemevent);
    }
}
