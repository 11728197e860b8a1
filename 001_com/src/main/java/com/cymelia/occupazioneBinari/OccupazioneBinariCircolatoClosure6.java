/*
 * Forwards each action event it receives to jButtonSalvaImmagineActionPerformed on the
 * OccupazioneBinariCircolato given to the constructor, which it keeps for its whole life.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoClosure6 implements ActionListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure6(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        circolato.jButtonSalvaImmagineActionPerformed(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
