/*
 * Forwards each action event it receives to jCheckBoxTaccheCorteActionPerformed on the
 * OccupazioneBinariCircolato given to the constructor, which it keeps for its whole life.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoClosure29 implements ActionListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure29(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        circolato.jCheckBoxTaccheCorteActionPerformed(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
