/*
 * Passes every action event it receives to outputRisultatiAggregatiJCBActionPerformed on the
 * RitardiSecondari instance given to the constructor, holding nothing else but that reference.
 */
package com.cymelia.ritardisecondari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RitardiSecondariClosure19
    implements ActionListener
{
    final RitardiSecondari outer;

    RitardiSecondariClosure19(RitardiSecondari r)
    {
        outer = r;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        outer.outputRisultatiAggregatiJCBActionPerformed(actionevent);
    }
}
