/*
 * Passes every action event it receives to dataFineSelezionataJDPActionPerformed on the
 * RitardiSecondari instance given to the constructor, holding only that reference.
 */
package com.cymelia.ritardisecondari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RitardiSecondariClosure10
    implements ActionListener
{
    final RitardiSecondari outer;

    RitardiSecondariClosure10(RitardiSecondari r)
    {
        outer = r;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        outer.dataFineSelezionataJDPActionPerformed(actionevent);
    }
}
