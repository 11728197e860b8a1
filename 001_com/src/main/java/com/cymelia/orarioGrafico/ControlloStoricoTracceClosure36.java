/*
 * ItemListener bound at construction to one trace history controller; Swing reports both the
 * selected and the deselected change of the watched item, so the handler receives both and reads
 * which one from the event.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the event on unchanged to jRadioButtonNumeriTreniCircolatoMaiaggiornaRappresentazioneNumeriTreni of the trace history controller.
 */
class ControlloStoricoTracceClosure36 implements ItemListener {

    /**
     * Set once by the constructor; every event from this listener goes to this same controller.
     */
    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure36(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        controllo.jRadioButtonNumeriTreniCircolatoMaiaggiornaRappresentazioneNumeriTreni(itemevent);
    }
}
