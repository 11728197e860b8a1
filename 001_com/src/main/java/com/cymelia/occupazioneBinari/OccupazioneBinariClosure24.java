/*
 * Forwards each ActionEvent unchanged to jButtonRemoveTurnaroundSelectedStationsActionPerformed on
 * the OccupazioneBinari kept in its final field, adding no logic of its own.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure24 implements java.awt.event.ActionListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure24(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        occupazioneBinari.jButtonRemoveTurnaroundSelectedStationsActionPerformed(evt);
    }
}
