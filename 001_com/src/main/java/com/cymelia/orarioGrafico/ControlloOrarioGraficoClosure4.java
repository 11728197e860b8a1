package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Events are handed on unchanged to jButtonCaricaActionPerformed of the graph controller.
 */
class ControlloOrarioGraficoClosure4 implements ActionListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure4(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
    	// Keyboard activation of the button also fires this, not only mouse clicks.
    	grafico.jButtonCaricaActionPerformed(e);
    }

}
