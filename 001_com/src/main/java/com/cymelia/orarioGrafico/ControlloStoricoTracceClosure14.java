package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands the event on unchanged to jButtonStationStatisticsActionPerformed of the trace history controller.
 */
class ControlloStoricoTracceClosure14 implements ActionListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure14(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    /**
     * A disabled button fires no action events, so the button's enabled state decides whether this
     * is reached.
     */
    @Override
    public void actionPerformed(ActionEvent actionevent) {
        controllo.jButtonStationStatisticsActionPerformed(actionevent);
    }
}
