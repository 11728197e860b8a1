/*
 * Forwards item events to controllo.jRadioButtonColoreCircolatoDaTrenoItemStateChanged for
 * ControlloStoricoTracce.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ControlloStoricoTracceClosure65 implements ItemListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure65(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        controllo.jRadioButtonColoreCircolatoDaTrenoItemStateChanged(itemevent);
    }
}
