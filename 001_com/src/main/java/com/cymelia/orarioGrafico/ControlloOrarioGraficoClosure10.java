package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Events are handed on unchanged to jCheckBoxDimensioniPersonalizzateItemStateChanged of the graph controller.
 */
class ControlloOrarioGraficoClosure10 implements ItemListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure10(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
    	// Called for both selection and deselection; the handler receives the event to tell them
    	// apart.
    	grafico.jCheckBoxDimensioniPersonalizzateItemStateChanged(e);
    }

}
