/*
 * Forwards each key release it receives to the owning form's searchTrainNumberPHKeyReleased,
 * leaving all handling logic in that form.
 */
package com.cymelia.ritardisecondari;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class RisultatiCancellazioniRitardiSecondariClosure8 extends KeyAdapter
{
    final RisultatiCancellazioniRitardiSecondari owner;

    RisultatiCancellazioniRitardiSecondariClosure8(RisultatiCancellazioniRitardiSecondari owner)
    {
        this.owner = owner;
    }

    /**
     * Only key releases are overridden, so presses and typed keys are ignored.
     */
    @Override
    public void keyReleased(KeyEvent e)
    {
        owner.searchTrainNumberPHKeyReleased(e);
    }
}
