/*
 * Forwards every key release it receives to searchTrainIDPHKeyReleased on the
 * RisultatiRitardiSecondari instance passed in, and keeps no state of its own.
 */
package com.cymelia.ritardisecondari;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class RisultatiRitardiSecondariClosure10 extends KeyAdapter
{
    final RisultatiRitardiSecondari outer;

    RisultatiRitardiSecondariClosure10(RisultatiRitardiSecondari risultatiritardisecondari)
    {
        super();
        outer = risultatiritardisecondari;
    }

    public void keyReleased(KeyEvent e)
    {
        outer.searchTrainIDPHKeyReleased(e);
    }
}
