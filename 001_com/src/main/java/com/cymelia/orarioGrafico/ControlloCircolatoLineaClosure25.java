/*
 * An action listener that forwards each action event from its component, with the event unchanged,
 * to the controller's jComboBoxTipoCodiceActionPerformed.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControlloCircolatoLineaClosure25 implements ActionListener {
    final ControlloCircolatoLinea controllo;

    ControlloCircolatoLineaClosure25(ControlloCircolatoLinea controllo) {
        this.controllo = controllo;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.controllo.jComboBoxTipoCodiceActionPerformed(event);
    }
}
