/*
 * Forwards each action event it receives to datePickerDataFromActionPerformed on the
 * OccupazioneBinariCircolato given to the constructor, which it keeps for its whole life.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoClosure8 implements ActionListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure8(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        circolato.datePickerDataFromActionPerformed(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
