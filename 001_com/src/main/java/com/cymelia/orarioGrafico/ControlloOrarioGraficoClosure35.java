package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Events are handed on unchanged to jRadioButtonColoriTreniActionPerformed of the graph controller.
 */
class ControlloOrarioGraficoClosure35 implements ActionListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure35(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * Clicking an already selected radio button still fires this, so the handler can run without
     * any change.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
    	grafico.jRadioButtonColoriTreniActionPerformed(e);
    }

}
