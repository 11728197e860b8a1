package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Events are handed on unchanged to jCheckBoxKmPointAssolutiItemStateChanged of the graph controller.
 */
class ControlloOrarioGraficoClosure36 implements ItemListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure36(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * Both selection and deselection of the box reach the controller with no filtering here.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
    	grafico.jCheckBoxKmPointAssolutiItemStateChanged(e);
    }

}
