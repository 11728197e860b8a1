package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Events are handed on unchanged to jCheckBoxMostraOreInAltoItemStateChanged of the graph controller.
 */
class ControlloOrarioGraficoClosure33 implements ItemListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure33(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * Programmatic changes of the box state raise an item event too, so this can run during setup.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
    	grafico.jCheckBoxMostraOreInAltoItemStateChanged(e);
    }

}
