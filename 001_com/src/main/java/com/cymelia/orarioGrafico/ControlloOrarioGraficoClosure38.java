package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Events are handed on unchanged to jRadioButtonDefaultEdgeTypeColorsItemStateChanged of the graph controller.
 */
class ControlloOrarioGraficoClosure38 implements ItemListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure38(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * Deselection events are forwarded as well as selections, so the handler sees every state
     * change.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
    	grafico.jRadioButtonDefaultEdgeTypeColorsItemStateChanged(e);
    }

}
