/*
 * An action listener that passes each action event from its component straight to the controller's
 * jButtonRidimensionaFinestreActionPerformed, doing nothing else.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControlloCircolatoLineaClosure17 implements ActionListener {
    final ControlloCircolatoLinea controllo;

    ControlloCircolatoLineaClosure17(ControlloCircolatoLinea controllo) {
        this.controllo = controllo;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.controllo.jButtonRidimensionaFinestreActionPerformed(event);
    }
}
