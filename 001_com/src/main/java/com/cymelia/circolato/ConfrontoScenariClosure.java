/*
 * Listens for text changes and calls ConfrontoScenari.aggiornaListaCorridoi on every insertion,
 * removal or attribute change, ignoring the event details.
 */
package com.cymelia.circolato;

import javax.swing.event.DocumentEvent;

class ConfrontoScenariClosure implements javax.swing.event.DocumentListener {

    final ConfrontoScenari scenari;

    ConfrontoScenariClosure(ConfrontoScenari scenari) {
        this.scenari = scenari;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        scenari.aggiornaListaCorridoi();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        scenari.aggiornaListaCorridoi();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        scenari.aggiornaListaCorridoi();
    }

}
