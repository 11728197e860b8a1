/*
 * Forwards each action on the RMFromTimetable radio button to the panel's
 * jRadioButtonRMFromTimetableActionPerformed handler, using the panel reference set at
 * construction.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrainGroupsAggregationsPanelClosure24
  implements ActionListener
{
  final TrainGroupsAggregationsPanel panel;
  
  TrainGroupsAggregationsPanelClosure24(TrainGroupsAggregationsPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    this.panel.jRadioButtonRMFromTimetableActionPerformed(evt);
  }
}
