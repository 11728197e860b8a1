package com.cymelia.orarioGrafico;

import java.awt.event.WindowEvent;
import java.awt.event.WindowAdapter;

/**
 * Hands the event on unchanged to formWindowClosing of the trace history controller.
 */
class ControlloStoricoTracceClosure extends WindowAdapter {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    /**
     * Only closing is intercepted; events such as closed or iconified fall to WindowAdapter's
     * empty methods.
     */
    @Override
    public void windowClosing(WindowEvent windowevent) {
        controllo.formWindowClosing(windowevent);
    }
}
