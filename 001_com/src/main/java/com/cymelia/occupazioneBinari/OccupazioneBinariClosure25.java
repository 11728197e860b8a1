/*
 * Forwards each ActionEvent unchanged to jButtonResetTracksOpenedStationsActionPerformed on the
 * OccupazioneBinari kept in its final field, adding no logic of its own.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure25 implements java.awt.event.ActionListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure25(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        occupazioneBinari.jButtonResetTracksOpenedStationsActionPerformed(evt);
    }
}
