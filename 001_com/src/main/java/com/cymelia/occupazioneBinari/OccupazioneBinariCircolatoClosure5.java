/*
 * Forwards each action event it receives to jButtonCaricaActionPerformed on the
 * OccupazioneBinariCircolato given to the constructor, which it keeps for its whole life.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoClosure5 implements ActionListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure5(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        circolato.jButtonCaricaActionPerformed(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
