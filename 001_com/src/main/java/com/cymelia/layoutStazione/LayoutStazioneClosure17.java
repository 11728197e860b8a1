/*
 * Routes every action event to jComboBoxStazioneActionPerformed on the LayoutStazione given to the
 * constructor. The event is forwarded without inspection or filtering.
 */
package com.cymelia.layoutStazione;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayoutStazioneClosure17 implements ActionListener {

    LayoutStazioneClosure17(LayoutStazione stazione) {
        this.stazione = stazione;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        stazione.jComboBoxStazioneActionPerformed(actionevent);
    }

    final LayoutStazione stazione;
}
