package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Events are handed on unchanged to jComboBoxTipoCodiceActionPerformed of the graph controller.
 */
class ControlloOrarioGraficoClosure41 implements ActionListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure41(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
    	// The combo box fires this for selections set from code as well as by the user.
    	grafico.jComboBoxTipoCodiceActionPerformed(e);
    }

}
