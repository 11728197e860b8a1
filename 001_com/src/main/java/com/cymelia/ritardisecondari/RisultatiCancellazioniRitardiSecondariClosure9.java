/*
 * Forwards each key release it receives to the owning form's searchTrainIDPHKeyReleased, leaving
 * all handling logic in that form.
 */
package com.cymelia.ritardisecondari;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class RisultatiCancellazioniRitardiSecondariClosure9 extends KeyAdapter
{
    final RisultatiCancellazioniRitardiSecondari owner;

    RisultatiCancellazioniRitardiSecondariClosure9(RisultatiCancellazioniRitardiSecondari owner)
    {
        this.owner = owner;
    }

    /**
     * Only key releases are overridden, so presses and typed keys are ignored.
     */
    @Override
    public void keyReleased(KeyEvent e)
    {
        owner.searchTrainIDPHKeyReleased(e);
    }
}
