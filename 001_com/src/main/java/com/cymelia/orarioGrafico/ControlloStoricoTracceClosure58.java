/*
 * Forwards change events to controllo.jSpinnerSpessorePianificatoStateChanged for
 * ControlloStoricoTracce.
 */
package com.cymelia.orarioGrafico;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ControlloStoricoTracceClosure58 implements ChangeListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure58(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void stateChanged(ChangeEvent changeevent) {
        controllo.jSpinnerSpessorePianificatoStateChanged(changeevent);
    }
}
