/*
 * Passes every change event, unchanged, to jSpinnerIntervalloTaccheLungheDettagliStateChanged on
 * the OccupazioneBinariCircolato given at construction. It holds no state besides that final
 * reference.
 */
package com.cymelia.occupazioneBinari;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class OccupazioneBinariCircolatoClosure24 implements ChangeListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure24(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void stateChanged(ChangeEvent e) {
        circolato.jSpinnerIntervalloTaccheLungheDettagliStateChanged(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
