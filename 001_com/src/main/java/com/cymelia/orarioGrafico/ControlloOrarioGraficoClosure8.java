/*
 * Forwards each item event to jRadioButtonNoGradiniItemStateChanged on the ControlloOrarioGrafico
 * given at construction.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**Listener dedicato alla modalita' senza gradini.
 *
 */
class ControlloOrarioGraficoClosure8 implements ItemListener
{
    final ControlloOrarioGrafico grafico;
  
    ControlloOrarioGraficoClosure8(ControlloOrarioGrafico g)
    {
        grafico = g;
    }


    public void itemStateChanged(ItemEvent e)
    {
    	// The event's state is not checked, so both SELECTED and DESELECTED events reach the
    	// owner.
    	grafico.jRadioButtonNoGradiniItemStateChanged(e);
    }

}
