/*
 * Forwards every item event, whether a selection or a deselection, to
 * ConfrontoScenari.jComboBoxTipiCodiceItemStateChanged for handling.
 */
package com.cymelia.circolato;

class ConfrontoScenariClosure13 implements java.awt.event.ItemListener {

    final ConfrontoScenari scenari;

    ConfrontoScenariClosure13(ConfrontoScenari scenari) {
        this.scenari = scenari;
    }

    @Override
    public void itemStateChanged(java.awt.event.ItemEvent event) {
        scenari.jComboBoxTipiCodiceItemStateChanged(event);
    }

}
