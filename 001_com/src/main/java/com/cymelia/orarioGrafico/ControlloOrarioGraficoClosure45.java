package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Events are handed on unchanged to jRadioButtonHideStationItemStateChanged of the graph controller.
 */
class ControlloOrarioGraficoClosure45 implements ItemListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure45(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
    	// Shares its target with closures 44, 46 and 47; both selection and deselection are passed
    	// on.
    	grafico.jRadioButtonHideStationItemStateChanged(e);
    }

}
