/*
 * A WindowAdapter that overrides only windowClosing and forwards it to the controller's
 * formWindowClosing. All other window events keep the adapter's empty defaults.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ControlloCircolatoLineaClosure2 extends WindowAdapter {
    final ControlloCircolatoLinea controllo;

    ControlloCircolatoLineaClosure2(ControlloCircolatoLinea controllo) {
        this.controllo = controllo;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        this.controllo.formWindowClosing(event);
    }
}
