/*
 * A DocumentListener that calls the controller's aggiornaCorridoi on insertions, removals and
 * attribute changes alike. Every kind of edit to the watched document leads to the same call, and
 * the event itself is ignored.
 */
package com.cymelia.orarioGrafico;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ControlloCircolatoLineaClosure implements DocumentListener {
    final ControlloCircolatoLinea controllo;

    ControlloCircolatoLineaClosure(ControlloCircolatoLinea controllo) {
        this.controllo = controllo;
    }

    @Override
    public void changedUpdate(DocumentEvent event) {
        this.controllo.aggiornaCorridoi();
    }

    @Override
    public void removeUpdate(DocumentEvent event) {
        this.controllo.aggiornaCorridoi();
    }

    @Override
    public void insertUpdate(DocumentEvent event) {
        this.controllo.aggiornaCorridoi();
    }
}
