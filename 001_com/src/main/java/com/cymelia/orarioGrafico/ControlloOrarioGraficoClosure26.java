package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Events are handed on unchanged to jCheckBoxMostraOreArriviPartenzeItemStateChanged of the graph controller.
 */
class ControlloOrarioGraficoClosure26 implements ItemListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure26(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * Runs on the Swing event thread, so long work in the handler holds up the whole interface.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
    	grafico.jCheckBoxMostraOreArriviPartenzeItemStateChanged(e);
    }

}
