package com.cymelia.orarioGrafico;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Every change of the text is handed to cambiaShift of the graph controller.
 */
class ControlloOrarioGraficoClosure implements DocumentListener
{
    final ControlloOrarioGrafico grafico;

    /**
     * Every insertion, removal and attribute-only change calls cambiaShift; the event itself is
     * not passed on.
     */
    ControlloOrarioGraficoClosure(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
    	grafico.cambiaShift();
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
    	grafico.cambiaShift();
    }

    @Override
    public void insertUpdate(DocumentEvent e)
    {
    	grafico.cambiaShift();
    }

}
