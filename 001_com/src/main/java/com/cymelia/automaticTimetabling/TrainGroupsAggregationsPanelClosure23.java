/*
 * Forwards each action on the minimum-percentage-margin radio button to the panel's
 * jRadioButtonMinPctMarginActionPerformed handler, using the panel set at construction.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrainGroupsAggregationsPanelClosure23
  implements ActionListener
{
  final TrainGroupsAggregationsPanel panel;
  
  TrainGroupsAggregationsPanelClosure23(TrainGroupsAggregationsPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    this.panel.jRadioButtonMinPctMarginActionPerformed(evt);
  }
}
