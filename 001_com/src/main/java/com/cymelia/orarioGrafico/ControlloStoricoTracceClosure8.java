/*
 * Forwards every action event unchanged to controllo.datePickerPrimoGiornoActionPerformed, letting
 * ControlloStoricoTracce use this object as a date picker's ActionListener.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControlloStoricoTracceClosure8 implements ActionListener {

    /**
     * Fixed at construction; all events go to this controller.
     */
    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure8(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        controllo.datePickerPrimoGiornoActionPerformed(actionevent);
    }
}
