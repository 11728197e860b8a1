/*
 * Passes every change event, unchanged, to jSpinnerIntervalloTaccheCorteDettagliStateChanged on
 * the OccupazioneBinariCircolato given at construction. It holds no state besides that final
 * reference.
 */
package com.cymelia.occupazioneBinari;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class OccupazioneBinariCircolatoClosure23 implements ChangeListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure23(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void stateChanged(ChangeEvent e) {
        circolato.jSpinnerIntervalloTaccheCorteDettagliStateChanged(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
