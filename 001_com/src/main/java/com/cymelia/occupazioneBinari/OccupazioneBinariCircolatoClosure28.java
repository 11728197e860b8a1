/*
 * Forwards each action event it receives to jCheckBoxMostraRigheOrizzontaliActionPerformed on the
 * OccupazioneBinariCircolato given to the constructor, which it keeps for its whole life.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoClosure28 implements ActionListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure28(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        circolato.jCheckBoxMostraRigheOrizzontaliActionPerformed(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
