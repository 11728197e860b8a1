/*
 * Forwards change events unchanged to
 * controllo.jSpinnerSpessoreCircolatoSenzaPianificatoStateChanged for ControlloStoricoTracce.
 */
package com.cymelia.orarioGrafico;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ControlloStoricoTracceClosure59 implements ChangeListener {

    /**
     * Set once by the constructor; every change event goes to this controller.
     */
    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure59(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void stateChanged(ChangeEvent changeevent) {
        controllo.jSpinnerSpessoreCircolatoSenzaPianificatoStateChanged(changeevent);
    }
}
