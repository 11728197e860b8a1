package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Events are handed on unchanged to jRadioButtonColoriCategorieActionPerformed of the graph controller.
 */
class ControlloOrarioGraficoClosure34 implements ActionListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure34(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * A radio button fires an action event when clicked even if it was already selected.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
    	grafico.jRadioButtonColoriCategorieActionPerformed(e);
    }

}
