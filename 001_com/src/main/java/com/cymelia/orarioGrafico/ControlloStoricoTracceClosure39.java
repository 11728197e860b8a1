package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands the event on unchanged to jRadioButtonColoriCategorieActionPerformed of the trace history controller.
 */
class ControlloStoricoTracceClosure39 implements ActionListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure39(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    /**
     * Called once per press; unlike item events, no deselection event is delivered when another
     * button is chosen.
     */
    @Override
    public void actionPerformed(ActionEvent actionevent) {
        controllo.jRadioButtonColoriCategorieActionPerformed(actionevent);
    }
}
