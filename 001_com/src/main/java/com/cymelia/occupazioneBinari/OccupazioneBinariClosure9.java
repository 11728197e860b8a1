/*
 * Forwards every ActionEvent, without inspecting it, to
 * jComboBoxVisualizzazioneTrainNumberActionPerformed on the OccupazioneBinari held in its final
 * field.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure9 implements java.awt.event.ActionListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure9(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        occupazioneBinari.jComboBoxVisualizzazioneTrainNumberActionPerformed(evt);
    }
}
