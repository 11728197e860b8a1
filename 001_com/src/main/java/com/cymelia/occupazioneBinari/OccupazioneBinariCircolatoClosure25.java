/*
 * Passes every change event, unchanged, to jSpinnerIntervalloTaccheGrigieDettagliStateChanged on
 * the OccupazioneBinariCircolato given at construction. It holds no state besides that final
 * reference.
 */
package com.cymelia.occupazioneBinari;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class OccupazioneBinariCircolatoClosure25 implements ChangeListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure25(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void stateChanged(ChangeEvent e) {
        circolato.jSpinnerIntervalloTaccheGrigieDettagliStateChanged(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
