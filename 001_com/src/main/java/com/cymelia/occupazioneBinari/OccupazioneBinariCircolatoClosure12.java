/*
 * Forwards each action event it receives to jCheckBoxOccupazioniActionPerformed on the
 * OccupazioneBinariCircolato given to the constructor, which it keeps for its whole life.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoClosure12 implements ActionListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure12(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        circolato.jCheckBoxOccupazioniActionPerformed(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
