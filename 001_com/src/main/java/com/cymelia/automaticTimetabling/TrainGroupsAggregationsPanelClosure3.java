/*
 * Forwards each press of the remove-aggregation button to the panel's
 * jButtonRemoveAggregationActionPerformed handler, using the panel reference set at construction.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrainGroupsAggregationsPanelClosure3
  implements ActionListener
{
  final TrainGroupsAggregationsPanel panel;
  
  TrainGroupsAggregationsPanelClosure3(TrainGroupsAggregationsPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    this.panel.jButtonRemoveAggregationActionPerformed(evt);
  }
}
