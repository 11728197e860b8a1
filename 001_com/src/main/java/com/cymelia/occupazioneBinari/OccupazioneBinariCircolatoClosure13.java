/*
 * Passes every change event to jSpinnerIntervalloTaccheCorteStateChanged on the
 * OccupazioneBinariCircolato given at construction. It holds no state besides that final
 * reference.
 */
package com.cymelia.occupazioneBinari;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class OccupazioneBinariCircolatoClosure13 implements ChangeListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure13(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void stateChanged(ChangeEvent e) {
        circolato.jSpinnerIntervalloTaccheCorteStateChanged(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
