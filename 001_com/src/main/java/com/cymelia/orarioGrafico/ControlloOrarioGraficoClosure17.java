package com.cymelia.orarioGrafico;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Events are handed on unchanged to jSpinnerIntervalloTaccheGrigieStateChanged of the graph controller.
 */
class ControlloOrarioGraficoClosure17 implements ChangeListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure17(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * With the standard spinner models, setting the value already held sends no event, so only
     * real changes arrive.
     */
    @Override
    public void stateChanged(ChangeEvent e)
    {
    	grafico.jSpinnerIntervalloTaccheGrigieStateChanged(e);
    }

}
