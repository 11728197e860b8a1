/*
 * Passes each key-release event it receives to the owner's searchTrainIDPHKeyReleased method;
 * pressed and typed events keep KeyAdapter's empty defaults.
 */
package com.cymelia.ritardisecondari;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class RisultatiAggregatiRitardiSecondariClosure4
  extends KeyAdapter
{
  final RisultatiAggregatiRitardiSecondari owner;
  
  RisultatiAggregatiRitardiSecondariClosure4(RisultatiAggregatiRitardiSecondari owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void keyReleased(KeyEvent evt)
  {
    this.owner.searchTrainIDPHKeyReleased(evt);
  }
}
