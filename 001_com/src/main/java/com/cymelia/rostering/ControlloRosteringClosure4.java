/*
 * Mirrors one composition checkbox into the panel's setComposizioniSelezionate. It adds the
 * composition when the box is ticked and removes it when the box is cleared.
 */
package com.cymelia.rostering;

import com.cymelia.strutture.IDatiComposizione;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * Listener per la selezioni di composizioni.
 */
class ControlloRosteringClosure4 implements ItemListener {

    IDatiComposizione comp;
    final IDatiComposizione composizione;
    final JCheckBox jcb;
    final ControlloRostering controlloRostering;

    ControlloRosteringClosure4(ControlloRostering controlloRostering, IDatiComposizione composizione, JCheckBox jcb) {
        this.controlloRostering = controlloRostering;
        this.composizione = composizione;
        this.jcb = jcb;
        comp = this.composizione;
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {

        // The checkbox's current state decides the action; add and remove match the composition
        // through its equals method.
        if (jcb.isSelected()) {
            controlloRostering.setComposizioniSelezionate.add(comp);
        } else {
            controlloRostering.setComposizioniSelezionate.remove(comp);
        }
    }

}
