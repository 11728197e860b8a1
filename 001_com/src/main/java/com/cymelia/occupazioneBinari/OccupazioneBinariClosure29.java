/*
 * Passes every list selection event to jListLocalitaValueChanged, including those Swing fires
 * while the selection is still adjusting, since nothing is filtered here.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure29 implements javax.swing.event.ListSelectionListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure29(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
        occupazioneBinari.jListLocalitaValueChanged(evt);
    }
}
