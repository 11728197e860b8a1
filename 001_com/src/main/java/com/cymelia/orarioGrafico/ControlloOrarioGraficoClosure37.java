package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Events are handed on unchanged to jRadioButtonCustomEdgeTypeColorsItemStateChanged of the graph controller.
 */
class ControlloOrarioGraficoClosure37 implements ItemListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure37(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * A radio button reports its deselection too, so switching within a group can produce two
     * calls.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
    	grafico.jRadioButtonCustomEdgeTypeColorsItemStateChanged(e);
    }

}
