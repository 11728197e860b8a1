/*
 * Forwards each action event it receives to the owning form's filterCategoryJCBActionPerformed,
 * leaving all handling logic in that form.
 */
package com.cymelia.ritardisecondari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RisultatiCancellazioniRitardiSecondariClosure4 implements ActionListener
{
    /**
     * Set once by the constructor; every event goes to this one form.
     */
    final RisultatiCancellazioniRitardiSecondari owner;

    RisultatiCancellazioniRitardiSecondariClosure4(RisultatiCancellazioniRitardiSecondari owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        owner.filterCategoryJCBActionPerformed(e);
    }
}
