/*
 * Forwards each action event from the component it is registered on to
 * AnalisiCorridoi.jCheckBoxShowHeadwaysActionPerformed, passing the event unchanged to the
 * instance given at construction.
 */
package com.cymelia.circolato.analisiCorridoi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalisiCorridoiClosure21 implements ActionListener {
    final AnalisiCorridoi analisiCorridoi;


    AnalisiCorridoiClosure21(AnalisiCorridoi testatalineaUsc) {
        this.analisiCorridoi = testatalineaUsc;
    }

    public void actionPerformed(ActionEvent e) {
        analisiCorridoi.jCheckBoxShowHeadwaysActionPerformed(e);
    }
}
