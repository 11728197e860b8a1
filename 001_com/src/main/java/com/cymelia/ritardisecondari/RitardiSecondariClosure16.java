/*
 * Hands each focus-lost event to sogliaJFFFocusLost on the RitardiSecondari instance passed in,
 * while focus-gained events do nothing at all.
 */
package com.cymelia.ritardisecondari;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class RitardiSecondariClosure16 extends FocusAdapter
{
    final RitardiSecondari outer;

    RitardiSecondariClosure16(RitardiSecondari r)
    {
        super();
        outer = r;
    }

    public void focusLost(FocusEvent e)
    {
        outer.sogliaJFFFocusLost(e);
    }
}
