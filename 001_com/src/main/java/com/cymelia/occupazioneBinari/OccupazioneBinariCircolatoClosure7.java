/*
 * Forwards each action event it receives to datePickerDataToActionPerformed on the
 * OccupazioneBinariCircolato given to the constructor, which it keeps for its whole life.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoClosure7 implements ActionListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure7(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        circolato.datePickerDataToActionPerformed(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
