package com.cymelia.orarioGrafico;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Listener dedicato al gruppoCollezioni.
 *
 */
class ControlloOrarioGraficoClosure48 implements ActionListener
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure48(ControlloOrarioGrafico g)
    {
        grafico=g;
    }

    /**
     * Handles the group-collections event by passing it unchanged to the same handler used by the
     * group-collections combo.
     */
    public void actionPerformed(ActionEvent e)
    {
        //Richiama la procedura analoga al cambiamento della combo del gruppo collezioni
        grafico.jComboBoxGruppoCollezioniActionPerformed(e);
    }

}
