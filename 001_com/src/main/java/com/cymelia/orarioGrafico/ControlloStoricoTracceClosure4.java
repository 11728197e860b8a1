package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands the event on unchanged to jButtonStampaActionPerformed of the trace history controller.
 */
class ControlloStoricoTracceClosure4 implements ActionListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure4(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    /**
     * Called once per button press; nothing is done here before or after the controller call.
     */
    @Override
    public void actionPerformed(ActionEvent actionevent) {
        controllo.jButtonStampaActionPerformed(actionevent);
    }
}
