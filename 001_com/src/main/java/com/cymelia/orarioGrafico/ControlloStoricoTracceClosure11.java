package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands the event on unchanged to jButtonHistogramsActionPerformed of the trace history controller.
 */
class ControlloStoricoTracceClosure11 implements ActionListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure11(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    /**
     * Buttons also fire action events from keyboard activation, so Space or a mnemonic runs this
     * as well.
     */
    @Override
    public void actionPerformed(ActionEvent actionevent) {
        controllo.jButtonHistogramsActionPerformed(actionevent);
    }
}
