/*
 * Overrides only focusLost of FocusAdapter and forwards the event to
 * jTextFieldHistogramStepSizeFocusLost on the held OccupazioneBinariCircolato. Focus-gained events
 * use the adapter's empty default.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class OccupazioneBinariCircolatoClosure26 extends FocusAdapter {
    // Costruttore
    OccupazioneBinariCircolatoClosure26(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void focusLost(FocusEvent e) {
        circolato.jTextFieldHistogramStepSizeFocusLost(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
