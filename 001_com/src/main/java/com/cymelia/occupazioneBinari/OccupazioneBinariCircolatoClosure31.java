/*
 * Forwards each action event it receives to jCheckBoxTaccheGrigieActionPerformed on the
 * OccupazioneBinariCircolato given to the constructor, which it keeps for its whole life.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoClosure31 implements ActionListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure31(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        circolato.jCheckBoxTaccheGrigieActionPerformed(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
