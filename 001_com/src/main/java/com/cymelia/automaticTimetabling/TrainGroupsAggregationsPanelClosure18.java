/*
 * Forwards each action on the priority combo box to the panel's jComboBoxPriorityActionPerformed
 * handler, using the panel reference set at construction.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrainGroupsAggregationsPanelClosure18
  implements ActionListener
{
  final TrainGroupsAggregationsPanel panel;
  
  TrainGroupsAggregationsPanelClosure18(TrainGroupsAggregationsPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    this.panel.jComboBoxPriorityActionPerformed(evt);
  }
}
