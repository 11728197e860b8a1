/*
 * An action listener that forwards each action event, unchanged, to the controller's
 * jButtonCaricaActionPerformed and performs no work itself.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControlloCircolatoLineaClosure3 implements ActionListener {
    final ControlloCircolatoLinea controllo;

    ControlloCircolatoLineaClosure3(ControlloCircolatoLinea controllo) {
        this.controllo = controllo;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.controllo.jButtonCaricaActionPerformed(event);
    }
}
