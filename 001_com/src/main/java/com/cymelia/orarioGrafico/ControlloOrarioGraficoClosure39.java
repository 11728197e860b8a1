package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Events are handed on unchanged to jRadioButtonODTitleItemStateChanged of the graph controller.
 */
class ControlloOrarioGraficoClosure39 implements ItemListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure39(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * Runs for selection and deselection alike; the new state is read from the event.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
    	grafico.jRadioButtonODTitleItemStateChanged(e);
    }

}
