/*
 * Forwards each action on the arrival-seconds radio button to the panel's
 * jRadioButtonArrivalSecondsActionPerformed handler, using the panel set at construction.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrainGroupsAggregationsPanelClosure11
  implements ActionListener
{
  final TrainGroupsAggregationsPanel panel;
  
  TrainGroupsAggregationsPanelClosure11(TrainGroupsAggregationsPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    this.panel.jRadioButtonArrivalSecondsActionPerformed(evt);
  }
}
