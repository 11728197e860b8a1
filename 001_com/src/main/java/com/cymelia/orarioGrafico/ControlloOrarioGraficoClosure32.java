package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Events are handed on unchanged to jCheckBoxMostraCollectionItemStateChanged of the graph controller.
 */
class ControlloOrarioGraficoClosure32 implements ItemListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure32(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * Item events arrive for both checking and unchecking, and each one is passed on.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
    	grafico.jCheckBoxMostraCollectionItemStateChanged(e);
    }

}
