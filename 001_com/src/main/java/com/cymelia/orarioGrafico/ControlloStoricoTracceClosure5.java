/*
 * Forwards item events to controllo.jCheckBoxMostraDirezioneNormaleItemStateChanged for
 * ControlloStoricoTracce.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ControlloStoricoTracceClosure5 implements ItemListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure5(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        controllo.jCheckBoxMostraDirezioneNormaleItemStateChanged(itemevent);
    }
}
