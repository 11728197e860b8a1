/*
 * Action listener that hands every ActionEvent it receives, unchanged, to
 * jCheckBoxShowCollectionsActionPerformed on the OccupazioneBinari instance captured by its
 * constructor.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure11 implements java.awt.event.ActionListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure11(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        occupazioneBinari.jCheckBoxShowCollectionsActionPerformed(evt);
    }
}
