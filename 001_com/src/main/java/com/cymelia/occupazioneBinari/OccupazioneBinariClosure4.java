/*
 * Relays each ActionEvent, unchanged, to jCheckBoxOccupazioniActionPerformed on the
 * OccupazioneBinari instance fixed at construction.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure4 implements java.awt.event.ActionListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure4(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        occupazioneBinari.jCheckBoxOccupazioniActionPerformed(evt);
    }
}
