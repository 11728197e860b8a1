package com.cymelia.orarioGrafico;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Events are handed on unchanged to jSpinnerIntervalloTaccheCorteStateChanged of the graph controller.
 */
class ControlloOrarioGraficoClosure15 implements ChangeListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure15(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * The spinner fires this on every value change, including values set from code, not only user
     * edits.
     */
    @Override
    public void stateChanged(ChangeEvent e)
    {
    	grafico.jSpinnerIntervalloTaccheCorteStateChanged(e);
    }

}
