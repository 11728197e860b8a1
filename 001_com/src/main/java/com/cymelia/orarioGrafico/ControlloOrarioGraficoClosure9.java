/*
 * Forwards each action event to jButtonMicroBlockingTimesActionPerformed on the
 * ControlloOrarioGrafico given at construction.
 */
package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Listener dedicato ai blocking times.
 *
 */
class ControlloOrarioGraficoClosure9 implements ActionListener
{
    final ControlloOrarioGrafico grafico;
    ControlloOrarioGraficoClosure9(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * The event is passed on unchanged, so the owner sees its source and command string.
     */
    public void actionPerformed(ActionEvent e)
    {
        //Avvia il comando
    	grafico.jButtonMicroBlockingTimesActionPerformed(e);
    }

}
