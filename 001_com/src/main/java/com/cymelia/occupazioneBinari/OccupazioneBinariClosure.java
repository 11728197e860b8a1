/*
 * Listens for the window-closing event and hands it unchanged to formWindowClosing on the
 * OccupazioneBinari instance given at construction; other window events hit the adapter's empty
 * defaults.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class OccupazioneBinariClosure extends WindowAdapter {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public @Override void windowClosing(WindowEvent evt) {
        occupazioneBinari.formWindowClosing(evt);
    }
}
