package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Events are handed on unchanged to jCheckBoxMarginiItemStateChanged of the graph controller.
 */
class ControlloOrarioGraficoClosure27 implements ItemListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure27(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * Unchecking the box is reported as well as checking it; the handler receives both.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
    	grafico.jCheckBoxMarginiItemStateChanged(e);
    }

}
