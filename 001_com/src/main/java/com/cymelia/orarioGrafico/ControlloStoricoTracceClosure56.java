/*
 * Forwards change events to controllo.jSpinnerSpessoreMedianaStateChanged for
 * ControlloStoricoTracce.
 */
package com.cymelia.orarioGrafico;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ControlloStoricoTracceClosure56 implements ChangeListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure56(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void stateChanged(ChangeEvent changeevent) {
        controllo.jSpinnerSpessoreMedianaStateChanged(changeevent);
    }
}
