/*
 * Forwards each action event from the component it is registered on to
 * AnalisiCorridoi.jButtonExportHeadwaysActionPerformed, passing the event unchanged to the
 * instance given at construction.
 */
package com.cymelia.circolato.analisiCorridoi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalisiCorridoiClosure20 implements ActionListener {
    final AnalisiCorridoi analisiCorridoi;


    AnalisiCorridoiClosure20(AnalisiCorridoi testatalineaUsc) {
        this.analisiCorridoi = testatalineaUsc;
    }

    public void actionPerformed(ActionEvent e) {
        analisiCorridoi.jButtonExportHeadwaysActionPerformed(e);
    }
}
