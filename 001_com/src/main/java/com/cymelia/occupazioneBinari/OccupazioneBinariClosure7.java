/*
 * Change listener that passes each ChangeEvent unchanged to
 * jSpinnerIntervalloTaccheGrigieStateChanged on the OccupazioneBinari given to its constructor.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure7 implements javax.swing.event.ChangeListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure7(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void stateChanged(javax.swing.event.ChangeEvent evt) {
        occupazioneBinari.jSpinnerIntervalloTaccheGrigieStateChanged(evt);
    }
}
