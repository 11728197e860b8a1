package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands the event on unchanged to jButtonShiftAvantiActionPerformed of the trace history controller.
 */
class ControlloStoricoTracceClosure10 implements ActionListener {

    /**
     * Fixed at construction and never checked, so building with null fails only when the button is
     * first pressed.
     */
    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure10(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        controllo.jButtonShiftAvantiActionPerformed(actionevent);
    }
}
