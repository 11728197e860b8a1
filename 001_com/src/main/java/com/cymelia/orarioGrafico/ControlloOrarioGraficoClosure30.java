package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Events are handed on unchanged to jComboBoxVisualizzazioneTrainNumberActionPerformed of the graph controller.
 */
class ControlloOrarioGraficoClosure30 implements ActionListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure30(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * A combo box also fires this when its selection is set from code, not only by the user.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
    	grafico.jComboBoxVisualizzazioneTrainNumberActionPerformed(e);
    }

}
