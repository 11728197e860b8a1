/*
 * Passes each action event unchanged to jButtonSplitStopPassActionPerformed of the LayoutStazione
 * it was created with. The final station reference is its only state.
 */
package com.cymelia.layoutStazione;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayoutStazioneClosure16 implements ActionListener {

    LayoutStazioneClosure16(LayoutStazione stazione) {
        this.stazione = stazione;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        stazione.jButtonSplitStopPassActionPerformed(actionevent);
    }

    final LayoutStazione stazione;
}
