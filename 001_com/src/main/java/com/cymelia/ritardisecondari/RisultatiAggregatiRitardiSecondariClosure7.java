/*
 * Passes each action event it receives, unchanged, to the owner's idTipoCodiceJCBActionPerformed
 * method.
 */
package com.cymelia.ritardisecondari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RisultatiAggregatiRitardiSecondariClosure7
  implements ActionListener
{
  /**
   * Set once by the constructor and final, so all events go to this one owner.
   */
  final RisultatiAggregatiRitardiSecondari owner;
  
  RisultatiAggregatiRitardiSecondariClosure7(RisultatiAggregatiRitardiSecondari owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    this.owner.idTipoCodiceJCBActionPerformed(evt);
  }
}
