/*
 * Forwards each action event it receives to jButtonShiftIndietroActionPerformed on the
 * OccupazioneBinariCircolato given to the constructor, which it keeps for its whole life.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoClosure9 implements ActionListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure9(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        circolato.jButtonShiftIndietroActionPerformed(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
