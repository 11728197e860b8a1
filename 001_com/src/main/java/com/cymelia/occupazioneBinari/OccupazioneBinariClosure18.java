/*
 * Forwards each action event, with no filtering, to jCheckBoxShowTipoLocActionPerformed on the
 * OccupazioneBinari instance stored at construction time.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure18 implements java.awt.event.ActionListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure18(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        occupazioneBinari.jCheckBoxShowTipoLocActionPerformed(evt);
    }
}
