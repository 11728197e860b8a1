/*
 * An action listener that hands each action event from its component to the controller's
 * jComboBoxGruppoCollezioniActionPerformed, with no logic of its own.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControlloCircolatoLineaClosure27 implements ActionListener {
    final ControlloCircolatoLinea controllo;

    ControlloCircolatoLineaClosure27(ControlloCircolatoLinea controllo) {
        this.controllo = controllo;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.controllo.jComboBoxGruppoCollezioniActionPerformed(event);
    }
}
