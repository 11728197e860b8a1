/*
 * Passes every action event it receives to idTipoCodiceJCBActionPerformed on the
 * RisultatiRitardiSecondari instance given to the constructor, holding nothing else but that
 * reference.
 */
package com.cymelia.ritardisecondari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RisultatiRitardiSecondariClosure2
    implements ActionListener
{
    final RisultatiRitardiSecondari outer;

    RisultatiRitardiSecondariClosure2(RisultatiRitardiSecondari risultatiritardisecondari)
    {
        outer = risultatiritardisecondari;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        outer.idTipoCodiceJCBActionPerformed(actionevent);
    }
}
