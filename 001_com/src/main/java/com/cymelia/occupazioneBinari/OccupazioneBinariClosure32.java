/*
 * Forwards mouse clicks to jListTreniMouseClicked on the stored OccupazioneBinari; presses,
 * releases and motion keep MouseAdapter's empty defaults.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.MouseAdapter;

class OccupazioneBinariClosure32 extends MouseAdapter {
    final OccupazioneBinari occupazioneBinari;
    OccupazioneBinariClosure32(OccupazioneBinari _occupazioneBinari) {
        occupazioneBinari = _occupazioneBinari;
    }
    public @Override void mouseClicked(java.awt.event.MouseEvent evt) {
        occupazioneBinari.jListTreniMouseClicked(evt);
    }
}
