package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Events are handed on unchanged to jCheckBoxMostraDataItemStateChanged of the graph controller.
 */
class ControlloOrarioGraficoClosure20 implements ItemListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure20(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * Fires for selection and deselection alike; the new state is available only through the
     * event.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
    	grafico.jCheckBoxMostraDataItemStateChanged(e);
    }

}
