/*
 * Change listener that passes each ChangeEvent unchanged to
 * jSpinnerIntervalloTaccheLungheStateChanged on the OccupazioneBinari given to its constructor.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure6 implements javax.swing.event.ChangeListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure6(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void stateChanged(javax.swing.event.ChangeEvent evt) {
        occupazioneBinari.jSpinnerIntervalloTaccheLungheStateChanged(evt);
    }
}
