/*
 * Hands every ActionEvent unchanged to jCheckBoxMostraOreSopraActionPerformed on the
 * OccupazioneBinari it was built with; the target cannot change after construction.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure15 implements java.awt.event.ActionListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure15(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        occupazioneBinari.jCheckBoxMostraOreSopraActionPerformed(evt);
    }
}
