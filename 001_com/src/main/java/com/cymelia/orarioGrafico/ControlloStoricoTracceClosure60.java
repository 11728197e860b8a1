/*
 * Forwards item events to controllo.jCheckBoxPercentualeRitardoItemStateChanged for
 * ControlloStoricoTracce.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ControlloStoricoTracceClosure60 implements ItemListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure60(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        controllo.jCheckBoxPercentualeRitardoItemStateChanged(itemevent);
    }
}
