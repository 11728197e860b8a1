/*
 * An item listener that forwards every item event to the controller's
 * aggiornaRappresentazioneNumeriTreni, the handler shared with Closures 19 and 21 to 23.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ControlloCircolatoLineaClosure20 implements ItemListener {
    final ControlloCircolatoLinea controllo;

    ControlloCircolatoLineaClosure20(ControlloCircolatoLinea controllo) {
        this.controllo = controllo;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        this.controllo.aggiornaRappresentazioneNumeriTreni(event);
    }
}
