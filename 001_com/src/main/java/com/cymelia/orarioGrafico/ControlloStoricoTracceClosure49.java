/*
 * Forwards every action event unchanged to controllo.jButtonCaricaFileActionPerformed, so
 * ControlloStoricoTracce can register this object as a control's ActionListener.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControlloStoricoTracceClosure49 implements ActionListener {

    /**
     * Set once by the constructor; every event goes to this same controller.
     */
    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure49(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        controllo.jButtonCaricaFileActionPerformed(actionevent);
    }
}
