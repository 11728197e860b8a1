/*
 * Ties a text document to the graph controller so that the corridors are refreshed on every edit.
 * The event itself is ignored.
 */
package com.cymelia.orarioGrafico;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Every change of the text is handed to aggiornaCorridoi of the graph controller.
 */
class ControlloOrarioGraficoClosure2 implements DocumentListener
{
    /**
     * Set once in the constructor; the listener keeps no other state.
     */
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure2(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * Attribute changes also trigger the refresh, not only inserts and removals.
     */
    @Override
    public void changedUpdate(DocumentEvent e)
    {
    	grafico.aggiornaCorridoi();
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
    	grafico.aggiornaCorridoi();
    }

    @Override
    public void insertUpdate(DocumentEvent e)
    {
    	grafico.aggiornaCorridoi();
    }

}
