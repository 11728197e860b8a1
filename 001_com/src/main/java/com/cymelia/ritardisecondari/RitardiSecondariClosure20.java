/*
 * Hands each focus-lost event to codeNameJCBFocusLost on the RitardiSecondari instance passed in,
 * while focus-gained events do nothing at all.
 */
package com.cymelia.ritardisecondari;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class RitardiSecondariClosure20 extends FocusAdapter
{
    final RitardiSecondari outer;

    RitardiSecondariClosure20(RitardiSecondari r)
    {
        super();
        outer = r;
    }

    public void focusLost(FocusEvent e)
    {
        outer.codeNameJCBFocusLost(e);
    }
}
