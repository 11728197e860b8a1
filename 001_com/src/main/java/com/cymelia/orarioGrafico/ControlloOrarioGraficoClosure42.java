package com.cymelia.orarioGrafico;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Events are handed on unchanged to jListCorridoiValueChanged of the graph controller.
 */
class ControlloOrarioGraficoClosure42 implements ListSelectionListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure42(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
    	// Every selection event is passed on, including those with getValueIsAdjusting true during
    	// a drag.
    	grafico.jListCorridoiValueChanged(e);
    }

}
