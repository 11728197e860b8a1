/*
 * Action that refreshes the station drawing by calling layoutStazionePanel.aggiorna. The event
 * content is never read, so any trigger source gives the same result.
 */
package com.cymelia.layoutStazione;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class LayoutStazioneClosure6 extends AbstractAction {

    LayoutStazioneClosure6(LayoutStazione stazione) {
        super();
        this.stazione = stazione;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        stazione.layoutStazionePanel.aggiorna();
    }

    final LayoutStazione stazione;
}
