/*
 * Action listener that forwards every event straight to jCheckBoxFiltroPerBeginEndActionPerformed
 * on the OccupazioneBinari captured by its constructor.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure31 implements java.awt.event.ActionListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure31(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        occupazioneBinari.jCheckBoxFiltroPerBeginEndActionPerformed(evt);
    }
}
