package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the event on unchanged to aggiornaRappresentazioneNumeriTreni of the trace history controller.
 */
class ControlloStoricoTracceClosure33 implements ItemListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure33(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    /**
     * Closures 31 to 35 share this target, so the controller handles all their changes in one
     * method.
     */
    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        controllo.aggiornaRappresentazioneNumeriTreni(itemevent);
    }
}
