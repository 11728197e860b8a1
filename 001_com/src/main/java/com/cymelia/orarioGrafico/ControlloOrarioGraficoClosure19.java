package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Events are handed on unchanged to jCheckBoxOreInBassoItemStateChanged of the graph controller.
 */
class ControlloOrarioGraficoClosure19 implements ItemListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure19(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * Calling setSelected in code also raises an item event when the state changes, so setup can
     * trigger this.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
    	grafico.jCheckBoxOreInBassoItemStateChanged(e);
    }

}
