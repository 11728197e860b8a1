/*
 * An action listener that passes each action event from its component straight to the controller's
 * jButtonStampaActionPerformed, doing nothing else.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControlloCircolatoLineaClosure4 implements ActionListener {
    final ControlloCircolatoLinea controllo;

    ControlloCircolatoLineaClosure4(ControlloCircolatoLinea controllo) {
        this.controllo = controllo;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.controllo.jButtonStampaActionPerformed(event);
    }
}
