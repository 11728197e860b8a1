/*
 * Relays each ActionEvent, unchanged, to jCheckBoxAncheDefaultActionPerformed on the
 * OccupazioneBinari instance fixed at construction.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure3 implements java.awt.event.ActionListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure3(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        occupazioneBinari.jCheckBoxAncheDefaultActionPerformed(evt);
    }
}
