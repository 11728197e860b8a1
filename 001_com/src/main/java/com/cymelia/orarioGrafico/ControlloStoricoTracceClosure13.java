package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands the event on unchanged to jButtonCorridorStatisticsActionPerformed of the trace history controller.
 */
class ControlloStoricoTracceClosure13 implements ActionListener {

    /**
     * Final and assigned once, so this listener always reports to the controller it was built
     * with.
     */
    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure13(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        controllo.jButtonCorridorStatisticsActionPerformed(actionevent);
    }
}
