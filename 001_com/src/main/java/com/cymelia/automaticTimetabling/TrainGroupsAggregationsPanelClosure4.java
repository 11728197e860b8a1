/*
 * Forwards each action on the departure-seconds radio button to the panel's
 * jRadioButtonDepartureSecondsActionPerformed handler, using the panel reference set at
 * construction.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrainGroupsAggregationsPanelClosure4
  implements ActionListener
{
  final TrainGroupsAggregationsPanel panel;
  
  TrainGroupsAggregationsPanelClosure4(TrainGroupsAggregationsPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    this.panel.jRadioButtonDepartureSecondsActionPerformed(evt);
  }
}
