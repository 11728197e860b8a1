/*
 * An item listener that forwards every state change of its component, with the original event, to
 * the controller's jCheckBoxMostraBinariItemStateChanged.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ControlloCircolatoLineaClosure16 implements ItemListener {
    final ControlloCircolatoLinea controllo;

    ControlloCircolatoLineaClosure16(ControlloCircolatoLinea controllo) {
        this.controllo = controllo;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        this.controllo.jCheckBoxMostraBinariItemStateChanged(event);
    }
}
