/*
 * Forwards item events to controllo.jCheckBoxCircolatoItemStateChanged for ControlloStoricoTracce.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ControlloStoricoTracceClosure61 implements ItemListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure61(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        controllo.jCheckBoxCircolatoItemStateChanged(itemevent);
    }
}
