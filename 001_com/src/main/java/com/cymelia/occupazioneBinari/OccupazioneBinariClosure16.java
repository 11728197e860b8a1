/*
 * Hands every ActionEvent unchanged to jCheckBoxMostraOreSottoActionPerformed on the
 * OccupazioneBinari it was built with; the final field fixes that target.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure16 implements java.awt.event.ActionListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure16(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        occupazioneBinari.jCheckBoxMostraOreSottoActionPerformed(evt);
    }
}
