/*
 * Relays every ActionEvent unchanged to jButtonGiriAutomatici2ActionPerformed on the
 * OccupazioneBinari instance captured once in the final field.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure21 implements java.awt.event.ActionListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure21(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        occupazioneBinari.jButtonGiriAutomatici2ActionPerformed(evt);
    }
}
