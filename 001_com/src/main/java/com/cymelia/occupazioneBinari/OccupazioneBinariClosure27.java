/*
 * Hands every action event directly to jButtonAnnullaActionPerformed on the OccupazioneBinari
 * instance that was passed to the constructor.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure27 implements java.awt.event.ActionListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure27(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        occupazioneBinari.jButtonAnnullaActionPerformed(evt);
    }
}
