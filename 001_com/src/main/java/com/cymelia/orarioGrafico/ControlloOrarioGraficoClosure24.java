package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Events are handed on unchanged to jCheckBoxMostraBinariItemStateChanged of the graph controller.
 */
class ControlloOrarioGraficoClosure24 implements ItemListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure24(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * Selecting an already selected box fires nothing, so each call reflects a real change of
     * state.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
    	grafico.jCheckBoxMostraBinariItemStateChanged(e);
    }

}
