/*
 * Change listener that passes each ChangeEvent unchanged to jTabbedPaneAvanzateStateChanged on the
 * LayoutStazione it was built with. It keeps no state of its own.
 */
package com.cymelia.layoutStazione;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class LayoutStazioneClosure13 implements ChangeListener {

    LayoutStazioneClosure13(LayoutStazione stazione) {
        this.stazione = stazione;
    }

    @Override
    public void stateChanged(ChangeEvent changeevent)
    {
        stazione.jTabbedPaneAvanzateStateChanged(changeevent);
    }

    final LayoutStazione stazione;
}
