/*
 * Forwards each action event it receives to jCheckBoxMostraComposizioniActionPerformed on the
 * OccupazioneBinariCircolato given to the constructor, which it keeps for its whole life.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoClosure16 implements ActionListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure16(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        circolato.jCheckBoxMostraComposizioniActionPerformed(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
