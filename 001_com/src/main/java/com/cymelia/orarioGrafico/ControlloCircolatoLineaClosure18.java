/*
 * An item listener that relays every item event, unchanged, to the controller's
 * jCheckBoxMostraOreArriviPartenzeItemStateChanged and contains no logic of its own.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ControlloCircolatoLineaClosure18 implements ItemListener {
    final ControlloCircolatoLinea controllo;

    ControlloCircolatoLineaClosure18(ControlloCircolatoLinea controllo) {
        this.controllo = controllo;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        this.controllo.jCheckBoxMostraOreArriviPartenzeItemStateChanged(event);
    }
}
