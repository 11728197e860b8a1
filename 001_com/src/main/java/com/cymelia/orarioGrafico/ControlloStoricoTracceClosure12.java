package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands the event on unchanged to jButtonHeadwayAnalysisActionPerformed of the trace history controller.
 */
class ControlloStoricoTracceClosure12 implements ActionListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure12(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    /**
     * Runs on the thread delivering the event, normally the Swing event thread, so long work here
     * blocks the interface.
     */
    @Override
    public void actionPerformed(ActionEvent actionevent) {
        controllo.jButtonHeadwayAnalysisActionPerformed(actionevent);
    }
}
