package com.cymelia.orarioGrafico;

import java.awt.event.WindowEvent;
import java.awt.event.WindowAdapter;

/**
 * Closing the window is handed to formWindowClosing of the graph controller.
 */
class ControlloOrarioGraficoClosure3 extends WindowAdapter
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure3(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * Only closing is handled; other window notifications keep WindowAdapter's empty bodies.
     */
    @Override
    public void windowClosing(WindowEvent e)
    {
    	grafico.formWindowClosing(e);
    }

}
