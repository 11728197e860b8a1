package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands the event on unchanged to jButtonRidimensionaFinestreActionPerformed of the trace history controller.
 */
class ControlloStoricoTracceClosure27 implements ActionListener {

    /**
     * Set once in the constructor; every action event this listener receives goes to this one
     * controller.
     */
    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure27(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    /**
     * Called once per button press; nothing is done here before or after the controller call.
     */
    @Override
    public void actionPerformed(ActionEvent actionevent) {
        controllo.jButtonRidimensionaFinestreActionPerformed(actionevent);
    }
}
