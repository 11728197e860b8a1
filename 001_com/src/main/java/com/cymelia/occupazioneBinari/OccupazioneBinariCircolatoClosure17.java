/*
 * Forwards each action event it receives, unchanged, to
 * jComboBoxVisualizzazioneTrainNumberActionPerformed on the OccupazioneBinariCircolato given to
 * the constructor, which it keeps for its whole life.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OccupazioneBinariCircolatoClosure17 implements ActionListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure17(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        circolato.jComboBoxVisualizzazioneTrainNumberActionPerformed(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
