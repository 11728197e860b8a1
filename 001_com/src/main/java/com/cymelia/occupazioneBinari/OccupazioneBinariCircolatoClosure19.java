/*
 * Forwards each action event it receives to jCheckBoxShowCollectionsActionPerformed on the
 * OccupazioneBinariCircolato given to the constructor, which it keeps for its whole life.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoClosure19 implements ActionListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure19(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        circolato.jCheckBoxShowCollectionsActionPerformed(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
