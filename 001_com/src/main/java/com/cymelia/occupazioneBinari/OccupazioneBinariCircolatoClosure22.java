/*
 * Forwards each action event it receives to jRadioButtonColoriTOCActionPerformed on the
 * OccupazioneBinariCircolato given to the constructor, which it keeps for its whole life.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoClosure22 implements ActionListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure22(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        circolato.jRadioButtonColoriTOCActionPerformed(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
