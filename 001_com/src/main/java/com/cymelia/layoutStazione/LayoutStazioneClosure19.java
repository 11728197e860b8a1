/*
 * Forwards every action event to jComboBoxSimAreaActionPerformed on the LayoutStazione passed in.
 * The listener neither inspects nor filters the event it receives.
 */
package com.cymelia.layoutStazione;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayoutStazioneClosure19 implements ActionListener {

    LayoutStazioneClosure19(LayoutStazione stazione) {
        this.stazione = stazione;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        stazione.jComboBoxSimAreaActionPerformed(actionevent);
    }

    final LayoutStazione stazione;
}
