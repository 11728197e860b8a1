/*
 * Passes each focus-lost event unchanged to jTextFieldSeparatoreNumeroTrenoFocusLost on the stored
 * OccupazioneBinari; focus-gained events fall through to FocusAdapter's empty default.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class OccupazioneBinariClosure10 extends FocusAdapter {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure10(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public @Override void focusLost(FocusEvent evt) {
        occupazioneBinari.jTextFieldSeparatoreNumeroTrenoFocusLost(evt);
    }
}
