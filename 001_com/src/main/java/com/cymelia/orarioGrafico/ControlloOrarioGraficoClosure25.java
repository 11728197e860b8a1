package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Events are handed on unchanged to jButtonRidimensionaFinestreActionPerformed of the graph controller.
 */
class ControlloOrarioGraficoClosure25 implements ActionListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure25(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * Buttons also fire action events on keyboard activation, so Space or a mnemonic runs this
     * too.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
    	grafico.jButtonRidimensionaFinestreActionPerformed(e);
    }

}
