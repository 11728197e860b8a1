/*
 * Forwards each ActionEvent, unchanged, to jComboBoxTypeNameActionPerformed on the bulk
 * calculation panel that was passed to the constructor and is held for the listener's whole life.
 */
package com.cymelia.ritardisecondari.analisiFine;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalisiRitardiSecondariBulkCalculationPanelClosure2 implements ActionListener {
    final AnalisiRitardiSecondariBulkCalculationPanel panel;

    AnalisiRitardiSecondariBulkCalculationPanelClosure2(AnalisiRitardiSecondariBulkCalculationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.jComboBoxTypeNameActionPerformed(e);
    }
}
