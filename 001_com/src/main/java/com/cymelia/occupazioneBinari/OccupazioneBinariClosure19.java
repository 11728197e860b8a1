/*
 * Action listener whose only job is to pass each event unchanged to
 * jButtonGiriAutomaticiBinariBloccatiActionPerformed on the OccupazioneBinari given to its
 * constructor.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure19 implements java.awt.event.ActionListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure19(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        occupazioneBinari.jButtonGiriAutomaticiBinariBloccatiActionPerformed(evt);
    }
}
