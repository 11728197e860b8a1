/*
 * An item listener that hands each state change of its component, with the event, to the
 * controller's jRadioButtonODTitleItemStateChanged.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ControlloCircolatoLineaClosure24 implements ItemListener {
    final ControlloCircolatoLinea controllo;

    ControlloCircolatoLineaClosure24(ControlloCircolatoLinea controllo) {
        this.controllo = controllo;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        this.controllo.jRadioButtonODTitleItemStateChanged(event);
    }
}
