/*
 * Forwards item events to controllo.jCheckBoxMedianaItemStateChanged for ControlloStoricoTracce.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ControlloStoricoTracceClosure55 implements ItemListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure55(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        controllo.jCheckBoxMedianaItemStateChanged(itemevent);
    }
}
