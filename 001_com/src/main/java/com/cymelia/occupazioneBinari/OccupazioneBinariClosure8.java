/*
 * Forwards every ActionEvent, without inspecting it, to jCheckBoxMostraComposizioniActionPerformed
 * on the OccupazioneBinari held in its final field.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure8 implements java.awt.event.ActionListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure8(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        occupazioneBinari.jCheckBoxMostraComposizioniActionPerformed(evt);
    }
}
