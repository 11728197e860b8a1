/*
 * Forwards every list selection event, including intermediate adjusting ones, to
 * ConfrontoScenari.jListCorridoiValueChanged for handling.
 */
package com.cymelia.circolato;

class ConfrontoScenariClosure6 implements javax.swing.event.ListSelectionListener {

    final ConfrontoScenari scenari;

    ConfrontoScenariClosure6(ConfrontoScenari scenari) {
        this.scenari = scenari;
    }

    @Override
    public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
        scenari.jListCorridoiValueChanged(evt);
    }

}
