/*
 * Overrides only focusLost of FocusAdapter and forwards the event to
 * jTextFieldSeparatoreNumeroTrenoFocusLost on the held OccupazioneBinariCircolato. Focus-gained
 * events fall to the adapter's empty default.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class OccupazioneBinariCircolatoClosure18 extends FocusAdapter {
    // Costruttore
    OccupazioneBinariCircolatoClosure18(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void focusLost(FocusEvent e) {
        circolato.jTextFieldSeparatoreNumeroTrenoFocusLost(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
