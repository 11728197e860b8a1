/*
 * Ignores the event details, so every item event, whether a selection or a deselection, calls
 * ConfrontoScenari.compilaListaArchiTab3.
 */
package com.cymelia.circolato;

class ConfrontoScenariClosure21 implements java.awt.event.ItemListener {

    final ConfrontoScenari scenari;

    ConfrontoScenariClosure21(ConfrontoScenari scenari) {
        this.scenari = scenari;
    }

    @Override
    public void itemStateChanged(java.awt.event.ItemEvent evt) {
        scenari.compilaListaArchiTab3();
    }
    
}
