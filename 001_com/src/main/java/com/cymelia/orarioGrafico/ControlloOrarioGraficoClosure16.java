package com.cymelia.orarioGrafico;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Events are handed on unchanged to jSpinnerIntervalloTaccheLungheStateChanged of the graph controller.
 */
class ControlloOrarioGraficoClosure16 implements ChangeListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure16(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * Each step of the spinner arrows produces its own change event, so the handler can run many
     * times.
     */
    @Override
    public void stateChanged(ChangeEvent e)
    {
    	grafico.jSpinnerIntervalloTaccheLungheStateChanged(e);
    }

}
