/*
 * Drops the ItemEvent and calls the argument-free modificaSelezioneBinario, so selection and
 * deselection events both trigger the same call.
 */
package com.cymelia.occupazioneBinari;

class OccupazioneBinariClosure33 implements java.awt.event.ItemListener {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure33(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public void itemStateChanged(java.awt.event.ItemEvent evt) {
        occupazioneBinari.modificaSelezioneBinario();
    }
}
