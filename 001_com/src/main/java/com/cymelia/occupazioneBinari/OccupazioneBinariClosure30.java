/*
 * Relays each ActionEvent, unchanged, to jComboBoxFiltroAreaSimActionPerformed on the
 * OccupazioneBinari instance fixed at construction.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure30 implements java.awt.event.ActionListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure30(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        occupazioneBinari.jComboBoxFiltroAreaSimActionPerformed(evt);
    }
}
