/*
 * Mirrors one category checkbox into the panel's setCategorieInviiSelezionate. It adds the
 * category id when the box is ticked and removes it when the box is cleared.
 */
package com.cymelia.rostering;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

class ControlloRosteringClosure3 implements ItemListener {

    int idClassifica;
    final int idClassificaTreno;
    final JCheckBox jcbInvii;
    final ControlloRostering controlloRostering;

    ControlloRosteringClosure3(ControlloRostering controlloRostering, int idClassificaTreno, JCheckBox jcbInvii) {
        this.controlloRostering = controlloRostering;
        this.idClassificaTreno = idClassificaTreno;
        this.jcbInvii = jcbInvii;
        idClassifica = this.idClassificaTreno;
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {

        // The decision follows the checkbox's current selection, not the event's reported state
        // change.
        if (jcbInvii.isSelected()) {
            controlloRostering.setCategorieInviiSelezionate.add(idClassifica);
        } else {
            controlloRostering.setCategorieInviiSelezionate.remove(idClassifica);
        }
    }

}
