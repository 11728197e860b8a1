/*
 * Hands each window-closing event to formWindowClosing on the RitardiSecondari instance passed in;
 * other window events do nothing.
 */
package com.cymelia.ritardisecondari;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class RitardiSecondariClosure extends WindowAdapter
{
    final RitardiSecondari outer;

    RitardiSecondariClosure(RitardiSecondari r)
    {
        super();
        outer = r;
    }

    public void windowClosing(WindowEvent e)
    {
        outer.formWindowClosing(e);
    }
}
