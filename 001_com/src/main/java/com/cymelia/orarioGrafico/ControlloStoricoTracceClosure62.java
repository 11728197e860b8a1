/*
 * Forwards item events to controllo.jCheckBoxDisegnaRitardiSecondariItemStateChanged for
 * ControlloStoricoTracce.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ControlloStoricoTracceClosure62 implements ItemListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure62(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        controllo.jCheckBoxDisegnaRitardiSecondariItemStateChanged(itemevent);
    }
}
