/*
 * Passes every change event to jSpinnerIntervalloTaccheGrigieStateChanged on the
 * OccupazioneBinariCircolato given at construction. It holds no state besides that final
 * reference.
 */
package com.cymelia.occupazioneBinari;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class OccupazioneBinariCircolatoClosure15 implements ChangeListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure15(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void stateChanged(ChangeEvent e) {
        circolato.jSpinnerIntervalloTaccheGrigieStateChanged(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
