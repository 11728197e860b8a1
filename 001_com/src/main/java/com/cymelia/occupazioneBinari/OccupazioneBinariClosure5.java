/*
 * Change listener that passes each ChangeEvent unchanged to
 * jSpinnerIntervalloTaccheCorteStateChanged on the OccupazioneBinari given to its constructor.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure5 implements javax.swing.event.ChangeListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure5(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void stateChanged(javax.swing.event.ChangeEvent evt) {
        occupazioneBinari.jSpinnerIntervalloTaccheCorteStateChanged(evt);
    }
}
