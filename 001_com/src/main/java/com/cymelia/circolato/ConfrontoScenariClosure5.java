/*
 * Forwards each state change unchanged to ConfrontoScenari.jTabbedTipoAnalisiStateChanged on the
 * instance given at construction.
 */
package com.cymelia.circolato;

class ConfrontoScenariClosure5 implements javax.swing.event.ChangeListener {

    final ConfrontoScenari scenari;

    ConfrontoScenariClosure5(ConfrontoScenari scenari) {
        this.scenari = scenari;
    }

    @Override
    public void stateChanged(javax.swing.event.ChangeEvent evt) {
        scenari.jTabbedTipoAnalisiStateChanged(evt);
    }

}
