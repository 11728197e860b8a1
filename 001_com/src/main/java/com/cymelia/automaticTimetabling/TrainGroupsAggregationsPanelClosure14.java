/*
 * Forwards each action on the arrival-percentage radio button to the panel's
 * jRadioButtonArrivalPercentageActionPerformed handler, using the panel set at construction.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrainGroupsAggregationsPanelClosure14
  implements ActionListener
{
  final TrainGroupsAggregationsPanel panel;
  
  TrainGroupsAggregationsPanelClosure14(TrainGroupsAggregationsPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    this.panel.jRadioButtonArrivalPercentageActionPerformed(evt);
  }
}
