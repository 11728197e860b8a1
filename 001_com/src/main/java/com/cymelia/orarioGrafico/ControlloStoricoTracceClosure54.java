/*
 * Forwards change events to controllo.jSpinnerSpessoreMediaStateChanged for
 * ControlloStoricoTracce.
 */
package com.cymelia.orarioGrafico;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ControlloStoricoTracceClosure54 implements ChangeListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure54(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void stateChanged(ChangeEvent changeevent) {
        controllo.jSpinnerSpessoreMediaStateChanged(changeevent);
    }
}
