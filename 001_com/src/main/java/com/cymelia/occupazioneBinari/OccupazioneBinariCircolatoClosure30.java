/*
 * Forwards each action event it receives to jCheckBoxTaccheLungheActionPerformed on the
 * OccupazioneBinariCircolato given to the constructor, which it keeps for its whole life.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoClosure30 implements ActionListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure30(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        circolato.jCheckBoxTaccheLungheActionPerformed(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
