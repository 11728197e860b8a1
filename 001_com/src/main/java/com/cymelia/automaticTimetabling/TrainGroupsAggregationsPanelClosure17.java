/*
 * Forwards each state change of the max-running-time spinner to the panel's
 * jSpinnerMaxRunningTimeStateChanged handler, using the panel reference set at construction.
 */
package com.cymelia.automaticTimetabling;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TrainGroupsAggregationsPanelClosure17
  implements ChangeListener
{
  final TrainGroupsAggregationsPanel panel;
  
  TrainGroupsAggregationsPanelClosure17(TrainGroupsAggregationsPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void stateChanged(ChangeEvent evt)
  {
    this.panel.jSpinnerMaxRunningTimeStateChanged(evt);
  }
}
