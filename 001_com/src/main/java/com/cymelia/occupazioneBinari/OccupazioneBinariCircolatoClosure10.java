/*
 * Forwards each action event it receives to jButtonShiftAvantiActionPerformed on the
 * OccupazioneBinariCircolato given to the constructor, which it keeps for its whole life.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoClosure10 implements ActionListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure10(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        circolato.jButtonShiftAvantiActionPerformed(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
