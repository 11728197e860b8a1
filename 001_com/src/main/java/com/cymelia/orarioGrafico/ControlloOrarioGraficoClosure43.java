package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Events are handed on unchanged to jComboBoxSimAreaActionPerformed of the graph controller.
 */
class ControlloOrarioGraficoClosure43 implements ActionListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure43(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
    	// Setting the selection from code also fires an action event, so this can run during
    	// setup.
    	grafico.jComboBoxSimAreaActionPerformed(e);
    }

}
