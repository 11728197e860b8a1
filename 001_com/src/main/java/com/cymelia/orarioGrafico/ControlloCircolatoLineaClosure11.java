/*
 * An item listener that hands every item event it receives straight to the controller's
 * jCheckBoxOreInBassoItemStateChanged, doing no work of its own.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ControlloCircolatoLineaClosure11 implements ItemListener {
    final ControlloCircolatoLinea controllo;

    ControlloCircolatoLineaClosure11(ControlloCircolatoLinea controllo) {
        this.controllo = controllo;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        this.controllo.jCheckBoxOreInBassoItemStateChanged(event);
    }
}
