/*
 * Forwards each action event, unchanged, to jButtonStampaActionPerformed on the
 * ControlloOrarioGrafico given at construction.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Listener dedicato alla stampa.
 *
 */
class ControlloOrarioGraficoClosure5 implements ActionListener
{
    /**
     * Set once in the constructor; the listener holds no other state.
     */
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure5(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    public void actionPerformed(ActionEvent e)
    {
    	grafico.jButtonStampaActionPerformed(e);
    }

}
