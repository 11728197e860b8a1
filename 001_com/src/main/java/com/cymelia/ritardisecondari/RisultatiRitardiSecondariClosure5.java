/*
 * Passes every action event it receives to trainOrderingJCBActionPerformed on the
 * RisultatiRitardiSecondari instance given to the constructor, holding nothing else but that
 * reference.
 */
package com.cymelia.ritardisecondari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RisultatiRitardiSecondariClosure5
    implements ActionListener
{
    final RisultatiRitardiSecondari outer;

    RisultatiRitardiSecondariClosure5(RisultatiRitardiSecondari risultatiritardisecondari)
    {
        outer = risultatiritardisecondari;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
		outer.trainOrderingJCBActionPerformed(actionevent);
    }
}
