/*
 * Forwards item events unchanged to
 * controllo.jCheckBoxNascondiPartePrimariaRitardiSecondariItemStateChanged for
 * ControlloStoricoTracce.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ControlloStoricoTracceClosure63 implements ItemListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure63(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        controllo.jCheckBoxNascondiPartePrimariaRitardiSecondariItemStateChanged(itemevent);
    }
}
