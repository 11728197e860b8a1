/*
 * Hands every action event directly to jButtonSaveChangesActionPerformed on the OccupazioneBinari
 * instance that was passed to the constructor.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure28 implements java.awt.event.ActionListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure28(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        occupazioneBinari.jButtonSaveChangesActionPerformed(evt);
    }
}
