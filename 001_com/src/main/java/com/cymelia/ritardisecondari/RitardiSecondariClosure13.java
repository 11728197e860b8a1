/*
 * Hands each focus-lost event to tempoInversioneMassimoJFFFocusLost on the RitardiSecondari
 * instance passed in; focus-gained events do nothing.
 */
package com.cymelia.ritardisecondari;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class RitardiSecondariClosure13 extends FocusAdapter
{
    final RitardiSecondari outer;

    RitardiSecondariClosure13(RitardiSecondari r)
    {
        super();
        outer = r;
    }

    public void focusLost(FocusEvent e)
    {
        outer.tempoInversioneMassimoJFFFocusLost(e);
    }
}
