/*
 * Forwards each ActionEvent, unchanged, to jCheckBoxCauseOfDelayActionPerformed on the panel that
 * was passed to the constructor and is held for the listener's whole life.
 */
package com.cymelia.ritardisecondari.analisiFine;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalisiRitardiSecondariAnalisiRitardiPanelClosure7 implements ActionListener {
    final AnalisiRitardiSecondariAnalisiRitardiPanel panel;

    AnalisiRitardiSecondariAnalisiRitardiPanelClosure7(AnalisiRitardiSecondariAnalisiRitardiPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.jCheckBoxCauseOfDelayActionPerformed(e);
    }
}
