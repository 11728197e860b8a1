/*
 * Action listener that passes each event, as received, to jButtonSalvaImmagineActionPerformed on
 * the OccupazioneBinari supplied when it was constructed.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure23 implements java.awt.event.ActionListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure23(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        occupazioneBinari.jButtonSalvaImmagineActionPerformed(evt);
    }
}
