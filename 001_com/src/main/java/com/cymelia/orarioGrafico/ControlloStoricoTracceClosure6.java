/*
 * Forwards item events to controllo.jCheckBoxMostraDirezioneInversaItemStateChanged for
 * ControlloStoricoTracce.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ControlloStoricoTracceClosure6 implements ItemListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure6(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        controllo.jCheckBoxMostraDirezioneInversaItemStateChanged(itemevent);
    }
}
