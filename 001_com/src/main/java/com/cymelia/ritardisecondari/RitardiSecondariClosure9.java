/*
 * Passes every action event it receives to dataInizioSelezionataJDPActionPerformed on the
 * RitardiSecondari instance given to the constructor, holding only that reference.
 */
package com.cymelia.ritardisecondari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RitardiSecondariClosure9
    implements ActionListener
{
    final RitardiSecondari outer;

    RitardiSecondariClosure9(RitardiSecondari r)
    {
        outer = r;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        outer.dataInizioSelezionataJDPActionPerformed(actionevent);
    }
}
