/*
 * Forwards list selection events to controllo.jListCorridoiValueChanged for
 * ControlloStoricoTracce.
 */
package com.cymelia.orarioGrafico;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ControlloStoricoTracceClosure50 implements ListSelectionListener {

    final ControlloStoricoTracce controllo;

    ControlloStoricoTracceClosure50(ControlloStoricoTracce controllostoricotracce) {
        super();
        controllo = controllostoricotracce;
    }

    @Override
    public void valueChanged(ListSelectionEvent listselectionevent) {
        controllo.jListCorridoiValueChanged(listselectionevent);
    }
}
