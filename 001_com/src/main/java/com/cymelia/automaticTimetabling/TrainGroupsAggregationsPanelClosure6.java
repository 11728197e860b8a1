/*
 * Forwards each state change of the departure-after-seconds spinner to the panel's
 * jSpinnerDepartureAfterSecondsStateChanged handler, using the panel set at construction.
 */
package com.cymelia.automaticTimetabling;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TrainGroupsAggregationsPanelClosure6
  implements ChangeListener
{
  final TrainGroupsAggregationsPanel panel;
  
  TrainGroupsAggregationsPanelClosure6(TrainGroupsAggregationsPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void stateChanged(ChangeEvent evt)
  {
    this.panel.jSpinnerDepartureAfterSecondsStateChanged(evt);
  }
}
