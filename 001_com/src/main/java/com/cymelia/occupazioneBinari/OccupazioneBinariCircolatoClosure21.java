/*
 * Forwards each action event it receives to jRadioButtonColoriTreniActionPerformed on the
 * OccupazioneBinariCircolato given to the constructor, which it keeps for its whole life.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoClosure21 implements ActionListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure21(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        circolato.jRadioButtonColoriTreniActionPerformed(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
