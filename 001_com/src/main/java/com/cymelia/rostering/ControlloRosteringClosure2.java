/*
 * Mirrors one train-category checkbox into the panel's setCategorieTreniSelezionate. It adds the
 * category id when the box is ticked and removes it when the box is cleared.
 */
package com.cymelia.rostering;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * ItemListener per le varie JCheckBox relative ai tipi di treni.
 */
class ControlloRosteringClosure2 implements ItemListener {

    int idClassifica;
    final int idClassificaTreno;
    final JCheckBox jcbTreni;
    final ControlloRostering controlloRostering;

    ControlloRosteringClosure2(ControlloRostering controlloRostering, int idClassificaTreno, JCheckBox jcbTreni) {
        this.controlloRostering = controlloRostering;
        this.idClassificaTreno = idClassificaTreno;
        this.jcbTreni = jcbTreni;
        idClassifica = this.idClassificaTreno;
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {
        // The checkbox's current state is read instead of the event's state change, so the outcome
        // always matches what the box shows.
        if (jcbTreni.isSelected()) {
            controlloRostering.setCategorieTreniSelezionate.add(idClassifica);
        } else {
            controlloRostering.setCategorieTreniSelezionate.remove(idClassifica);
        }
    }

}
