package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands the event on unchanged to jButtonCaricaActionPerformed of the trace history controller.
 */
class ControlloStoricoTracceClosure3 implements ActionListener {

    /**
     * Set once in the constructor; every action event this listener receives goes to this
     * controller.
     */
    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure3(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    /**
     * Called once per button press; nothing is done here before or after the controller call.
     */
    @Override
    public void actionPerformed(ActionEvent actionevent) {
        controllo.jButtonCaricaActionPerformed(actionevent);
    }
}
