/*
 * Forwards each ActionEvent, unchanged, to jCheckBoxStationActionPerformed on the panel that was
 * passed to the constructor and is held for the listener's whole life.
 */
package com.cymelia.ritardisecondari.analisiFine;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalisiRitardiSecondariAnalisiRitardiPanelClosure5 implements ActionListener {
    final AnalisiRitardiSecondariAnalisiRitardiPanel panel;

    AnalisiRitardiSecondariAnalisiRitardiPanelClosure5(AnalisiRitardiSecondariAnalisiRitardiPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.jCheckBoxStationActionPerformed(e);
    }
}
