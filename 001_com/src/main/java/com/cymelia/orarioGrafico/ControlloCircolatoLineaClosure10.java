/*
 * An item listener that passes each state change of its component, with the event unchanged, to
 * the controller's jCheckBoxMostraTitoloItemStateChanged.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ControlloCircolatoLineaClosure10 implements ItemListener {
    final ControlloCircolatoLinea controllo;

    ControlloCircolatoLineaClosure10(ControlloCircolatoLinea controllo) {
        this.controllo = controllo;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        this.controllo.jCheckBoxMostraTitoloItemStateChanged(event);
    }
}
