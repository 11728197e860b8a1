/*
 * A list selection listener that passes every event to jListCorridoiValueChanged. It does not
 * check getValueIsAdjusting, so events fired while the selection is still adjusting are forwarded
 * too.
 */
package com.cymelia.orarioGrafico;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ControlloCircolatoLineaClosure26 implements ListSelectionListener {
    final ControlloCircolatoLinea controllo;

    ControlloCircolatoLineaClosure26(ControlloCircolatoLinea controllo) {
        this.controllo = controllo;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        this.controllo.jListCorridoiValueChanged(event);
    }
}
