/*
 * Passes every change event to jSpinnerIntervalloTaccheLungheStateChanged on the
 * OccupazioneBinariCircolato given at construction. It holds no state besides that final
 * reference.
 */
package com.cymelia.occupazioneBinari;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class OccupazioneBinariCircolatoClosure14 implements ChangeListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure14(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void stateChanged(ChangeEvent e) {
        circolato.jSpinnerIntervalloTaccheLungheStateChanged(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
