package com.cymelia.orarioGrafico;

import java.awt.event.FocusEvent;
import java.awt.event.FocusAdapter;

/**
 * Events are handed on unchanged to jTextFieldSeparatoreNumeroTrenoFocusLost of the graph controller.
 */
class ControlloOrarioGraficoClosure31 extends FocusAdapter
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure31(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * Gaining focus is ignored; the controller hears of edits only when focus leaves the field,
     * not per keystroke.
     */
    @Override
    public void focusLost(FocusEvent e)
    {
    	grafico.jTextFieldSeparatoreNumeroTrenoFocusLost(e);
    }

}
