/*
 * An item listener that forwards every state change of its component, event included, to the
 * controller's jCheckBoxDimensioniPersonalizzateItemStateChanged.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ControlloCircolatoLineaClosure5 implements ItemListener {
    final ControlloCircolatoLinea controllo;

    ControlloCircolatoLineaClosure5(ControlloCircolatoLinea controllo) {
        this.controllo = controllo;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        this.controllo.jCheckBoxDimensioniPersonalizzateItemStateChanged(event);
    }
}
