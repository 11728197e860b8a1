/*
 * Forwards each action event it receives to jComboBoxGruppoCollezioniActionPerformed on the
 * OccupazioneBinariCircolato given to the constructor, which it keeps for its whole life.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoClosure32 implements ActionListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure32(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        circolato.jComboBoxGruppoCollezioniActionPerformed(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
