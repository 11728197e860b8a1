/*
 * Action listener with no logic of its own: each event goes straight to
 * jCheckBoxHideUnbalancedTurnaroundsWarningsActionPerformed on the captured OccupazioneBinari
 * instance.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure14 implements java.awt.event.ActionListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure14(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        occupazioneBinari.jCheckBoxHideUnbalancedTurnaroundsWarningsActionPerformed(evt);
    }
}
