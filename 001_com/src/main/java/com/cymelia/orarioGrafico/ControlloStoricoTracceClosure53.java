/*
 * Forwards item events to controllo.jCheckBoxMediaItemStateChanged for ControlloStoricoTracce.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ControlloStoricoTracceClosure53 implements ItemListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure53(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        controllo.jCheckBoxMediaItemStateChanged(itemevent);
    }
}
