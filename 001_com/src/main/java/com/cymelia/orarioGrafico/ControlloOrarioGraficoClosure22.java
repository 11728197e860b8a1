package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Events are handed on unchanged to aggiornaRappresentazioneInterdistanze of the graph controller.
 */
class ControlloOrarioGraficoClosure22 implements ItemListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure22(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * Both selection and deselection arrive here unfiltered, the same as for closures 21 and 23.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
    	grafico.aggiornaRappresentazioneInterdistanze(e);
    }

}
