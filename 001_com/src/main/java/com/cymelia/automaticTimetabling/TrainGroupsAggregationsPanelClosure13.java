/*
 * Forwards each state change of the arrival-after-seconds spinner to the panel's
 * jSpinnerArrivalAfterSecondsStateChanged handler, using the panel set at construction.
 */
package com.cymelia.automaticTimetabling;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TrainGroupsAggregationsPanelClosure13
  implements ChangeListener
{
  final TrainGroupsAggregationsPanel panel;
  
  TrainGroupsAggregationsPanelClosure13(TrainGroupsAggregationsPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void stateChanged(ChangeEvent evt)
  {
    this.panel.jSpinnerArrivalAfterSecondsStateChanged(evt);
  }
}
