/*
 * Forwards every key release it receives to searchTrainNumberPHKeyReleased on the
 * RisultatiRitardiSecondari instance passed in, keeping no state of its own.
 */
package com.cymelia.ritardisecondari;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class RisultatiRitardiSecondariClosure9 extends KeyAdapter
{
    final RisultatiRitardiSecondari outer;

    RisultatiRitardiSecondariClosure9(RisultatiRitardiSecondari risultatiritardisecondari)
    {
        super();
        outer = risultatiritardisecondari;
    }

    public void keyReleased(KeyEvent e)
    {
        outer.searchTrainNumberPHKeyReleased(e);
    }
}
