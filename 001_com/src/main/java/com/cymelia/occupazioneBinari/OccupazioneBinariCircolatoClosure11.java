/*
 * Forwards each action event it receives to jCheckBoxAncheDefaultActionPerformed on the
 * OccupazioneBinariCircolato given to the constructor, which it keeps for its whole life.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoClosure11 implements ActionListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure11(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        circolato.jCheckBoxAncheDefaultActionPerformed(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
