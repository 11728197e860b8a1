/*
 * Forwards each action event it receives to jTextFieldHistogramStepSizeActionPerformed on the
 * OccupazioneBinariCircolato given to the constructor, which it keeps for its whole life.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoClosure27 implements ActionListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure27(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        circolato.jTextFieldHistogramStepSizeActionPerformed(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
