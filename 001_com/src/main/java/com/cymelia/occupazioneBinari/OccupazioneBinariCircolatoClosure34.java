/*
 * Forwards each action event it receives to jButtonCaricaFileActionPerformed on the
 * OccupazioneBinariCircolato given to the constructor, which it keeps for its whole life.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoClosure34 implements ActionListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure34(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        circolato.jButtonCaricaFileActionPerformed(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
