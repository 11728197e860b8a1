/*
 * Forwards every action event unchanged to controllo.jButtonShiftIndietroActionPerformed, letting
 * ControlloStoricoTracce use this object as a button's ActionListener.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControlloStoricoTracceClosure9 implements ActionListener {

    /**
     * Fixed at construction; all events go to this controller.
     */
    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure9(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        controllo.jButtonShiftIndietroActionPerformed(actionevent);
    }
}
