package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Events are handed on unchanged to jCheckBoxMostraTitoloItemStateChanged of the graph controller.
 */
class ControlloOrarioGraficoClosure18 implements ItemListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure18(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * Item events come on both selecting and deselecting the box, so the handler sees every
     * toggle.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
    	grafico.jCheckBoxMostraTitoloItemStateChanged(e);
    }

}
