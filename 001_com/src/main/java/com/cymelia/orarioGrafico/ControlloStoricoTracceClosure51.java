/*
 * Forwards key-release events to controllo.searchFieldFiltroStazioneKeyReleased for
 * ControlloStoricoTracce.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Extending KeyAdapter leaves keyPressed and keyTyped as no-ops, so only releases reach the
 * controller.
 */
class ControlloStoricoTracceClosure51 extends KeyAdapter {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure51(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void keyReleased(KeyEvent keyevent) {
        controllo.searchFieldFiltroStazioneKeyReleased(keyevent);
    }
}
