/*
 * Forwards each item event to jCheckBoxMostraDirezioneNormaleItemStateChanged on the
 * ControlloOrarioGrafico given at construction.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** Listener dedicato al mostra normale.
 *
 */
class ControlloOrarioGraficoClosure6 implements ItemListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure6(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    public void itemStateChanged(ItemEvent e)
    {
    	// No state check is made, so selection and deselection events both reach the owner.
    	grafico.jCheckBoxMostraDirezioneNormaleItemStateChanged(e);
    }

}
