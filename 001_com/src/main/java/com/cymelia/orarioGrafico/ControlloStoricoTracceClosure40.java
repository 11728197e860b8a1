package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands the event on unchanged to jRadioButtonColoriTreniActionPerformed of the trace history controller.
 */
class ControlloStoricoTracceClosure40 implements ActionListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure40(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    /**
     * Called once per press; no deselection event arrives when another button is chosen.
     */
    @Override
    public void actionPerformed(ActionEvent actionevent) {
        controllo.jRadioButtonColoriTreniActionPerformed(actionevent);
    }
}
