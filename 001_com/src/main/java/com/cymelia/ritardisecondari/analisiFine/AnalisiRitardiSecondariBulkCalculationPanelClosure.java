/*
 * Forwards each ActionEvent, unchanged, to calcolaJBActionPerformed on the bulk calculation panel
 * that was passed to the constructor and is held for the listener's whole life.
 */
package com.cymelia.ritardisecondari.analisiFine;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalisiRitardiSecondariBulkCalculationPanelClosure implements ActionListener {
    final AnalisiRitardiSecondariBulkCalculationPanel panel;

    AnalisiRitardiSecondariBulkCalculationPanelClosure(AnalisiRitardiSecondariBulkCalculationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.calcolaJBActionPerformed(e);
    }
}
