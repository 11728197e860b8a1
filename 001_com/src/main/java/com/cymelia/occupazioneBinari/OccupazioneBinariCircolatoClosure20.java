/*
 * Forwards each action event it receives to jRadioButtonColoriCategorieActionPerformed on the
 * OccupazioneBinariCircolato given to the constructor, which it keeps for its whole life.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoClosure20 implements ActionListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure20(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        circolato.jRadioButtonColoriCategorieActionPerformed(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
