/*
 * Relays every ActionEvent unchanged to jButtonEliminaGiriActionPerformed on the OccupazioneBinari
 * instance captured once in the final field.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure20 implements java.awt.event.ActionListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure20(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        occupazioneBinari.jButtonEliminaGiriActionPerformed(evt);
    }
}
