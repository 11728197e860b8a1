package com.cymelia.ritardisecondari.analisiFine;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Routes the window-closing event to the frame's formWindowClosing, which saves state before
 * disposing.
 */
class AnalisiRitardiSecondariPassaggioTrenoFrame$1 extends WindowAdapter {
    final AnalisiRitardiSecondariPassaggioTrenoFrame frame;

    AnalisiRitardiSecondariPassaggioTrenoFrame$1(AnalisiRitardiSecondariPassaggioTrenoFrame frame) {
        this.frame = frame;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        frame.formWindowClosing(evt);
    }
}
