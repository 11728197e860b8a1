/*
 * Relays every action event as it arrives to jRadioButtonColoriTreniActionPerformed on the
 * OccupazioneBinari instance passed to the constructor and kept in a final field.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure13 implements java.awt.event.ActionListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure13(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        occupazioneBinari.jRadioButtonColoriTreniActionPerformed(evt);
    }
}
