/*
 * Forwards each action event, with no filtering, to jRadioButtonColoriTOCActionPerformed on the
 * OccupazioneBinari instance stored at construction time.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure17 implements java.awt.event.ActionListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure17(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        occupazioneBinari.jRadioButtonColoriTOCActionPerformed(evt);
    }
}
