/*
 * Passes each action event it receives, unchanged, to the owner's trainOrderingJCBActionPerformed
 * method, so the handling itself happens in the owner.
 */
package com.cymelia.ritardisecondari;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RisultatiAggregatiRitardiSecondariClosure5
  implements ActionListener
{
  final RisultatiAggregatiRitardiSecondari owner;
  
  RisultatiAggregatiRitardiSecondariClosure5(RisultatiAggregatiRitardiSecondari owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    this.owner.trainOrderingJCBActionPerformed(evt);
  }
}
