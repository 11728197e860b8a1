/*
 * Passes every action event it receives to sundayJCBActionPerformed on the RitardiSecondari
 * instance given to the constructor, holding nothing else but that reference.
 */
package com.cymelia.ritardisecondari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RitardiSecondariClosure8
    implements ActionListener
{
    final RitardiSecondari outer;

    RitardiSecondariClosure8(RitardiSecondari r)
    {
        outer = r;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        outer.sundayJCBActionPerformed(actionevent);
    }
}
