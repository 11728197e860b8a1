package com.cymelia.orarioGrafico;

import java.awt.event.MouseEvent;
import java.awt.event.MouseAdapter;

/**
 * Hands the event on unchanged to placeHolderFontMouseClicked of the trace history controller.
 */
class ControlloStoricoTracceClosure16 extends MouseAdapter {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure16(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    /**
     * Only clicks are passed on; pressing, releasing or moving the mouse reaches MouseAdapter's
     * empty methods.
     */
    @Override
    public void mouseClicked(MouseEvent mouseevent) {
        controllo.placeHolderFontMouseClicked(mouseevent);
    }
}
