/*
 * Forwards each ActionEvent, untouched, to jRadioButtonColoriCategorieActionPerformed on the
 * OccupazioneBinari held in its final field, which is set once at construction.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure12 implements java.awt.event.ActionListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure12(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        occupazioneBinari.jRadioButtonColoriCategorieActionPerformed(evt);
    }
}
