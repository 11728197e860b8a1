/*
 * Forwards each item event to jCheckBoxMostraDirezioneInversaItemStateChanged on the
 * ControlloOrarioGrafico given at construction.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** Listener dedicato al mostra inversa.
 *
 */
class ControlloOrarioGraficoClosure7 implements ItemListener
{
    final ControlloOrarioGrafico grafico;
    ControlloOrarioGraficoClosure7(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    public void itemStateChanged(ItemEvent e)
    {
    	// No state check is made, so selection and deselection events both reach the owner.
    	grafico.jCheckBoxMostraDirezioneInversaItemStateChanged(e);
    }

}
