/*
 * Forwards item events to controllo.jCheckBoxPianificatoItemStateChanged for
 * ControlloStoricoTracce.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ControlloStoricoTracceClosure57 implements ItemListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure57(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        controllo.jCheckBoxPianificatoItemStateChanged(itemevent);
    }
}
