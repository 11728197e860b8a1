/*
 * Forwards item events to jComboBoxTipiCodiceItemStateChanged; with no state check here, both
 * selection and deselection events reach the handler.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure2 implements java.awt.event.ItemListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure2(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void itemStateChanged(java.awt.event.ItemEvent evt) {
        occupazioneBinari.jComboBoxTipiCodiceItemStateChanged(evt);
    }
}
