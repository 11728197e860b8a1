/*
 * Action listener that passes each event, as received, to jButtonCaricaActionPerformed on the
 * OccupazioneBinari supplied when it was constructed.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure22 implements java.awt.event.ActionListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure22(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        occupazioneBinari.jButtonCaricaActionPerformed(evt);
    }
}
