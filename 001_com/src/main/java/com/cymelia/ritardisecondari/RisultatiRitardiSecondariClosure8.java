/*
 * Passes every action event it receives to filterDatePHActionPerformed on the
 * RisultatiRitardiSecondari instance given to the constructor, holding only that reference.
 */
package com.cymelia.ritardisecondari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RisultatiRitardiSecondariClosure8
    implements ActionListener
{
    final RisultatiRitardiSecondari outer;

    RisultatiRitardiSecondariClosure8(RisultatiRitardiSecondari risultatiritardisecondari)
    {
        outer = risultatiritardisecondari;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
		outer.filterDatePHActionPerformed(actionevent);
    }
}
