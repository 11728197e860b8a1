package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Events are handed on unchanged to jRadioButtonColoriTOCActionPerformed of the graph controller.
 */
class ControlloOrarioGraficoClosure40 implements ActionListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure40(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
    	// Clicking this radio button while already selected still fires an action event and
    	// reaches the controller.
    	grafico.jRadioButtonColoriTOCActionPerformed(e);
    }

}
