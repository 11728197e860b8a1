/*
 * Forwards each action event it receives to jButtonEsportaCSVActionPerformed on the
 * OccupazioneBinariCircolato given to the constructor, which it keeps for its whole life.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoClosure4 implements ActionListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure4(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        circolato.jButtonEsportaCSVActionPerformed(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
