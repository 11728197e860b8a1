/*
 * An item listener that passes each item event to the controller's
 * aggiornaRappresentazioneInterdistanze, which is the same target used by Closure13 and Closure15.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ControlloCircolatoLineaClosure14 implements ItemListener {
    final ControlloCircolatoLinea controllo;

    ControlloCircolatoLineaClosure14(ControlloCircolatoLinea controllo) {
        this.controllo = controllo;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        this.controllo.aggiornaRappresentazioneInterdistanze(event);
    }
}
