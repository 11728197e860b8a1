/*
 * Forwards every action event unchanged to controllo.datePickerUltimoGiornoActionPerformed,
 * letting ControlloStoricoTracce use this object as a date picker's ActionListener.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControlloStoricoTracceClosure7 implements ActionListener {

    /**
     * Fixed at construction; all events go to this controller.
     */
    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure7(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        controllo.datePickerUltimoGiornoActionPerformed(actionevent);
    }
}
