package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Events are handed on unchanged to aggiornaRappresentazioneNumeriTreni of the graph controller.
 */
class ControlloOrarioGraficoClosure28 implements ItemListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure28(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * Shared with closures 13 and 29; all three pass their events to
     * aggiornaRappresentazioneNumeriTreni.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
    	grafico.aggiornaRappresentazioneNumeriTreni(e);
    }

}
