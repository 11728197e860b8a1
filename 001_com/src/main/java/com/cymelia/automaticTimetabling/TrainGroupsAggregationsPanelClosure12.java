/*
 * Forwards each state change of the arrival-before-seconds spinner to the panel's
 * jSpinnerArrivalBeforeSecondsStateChanged handler, using the panel set at construction.
 */
package com.cymelia.automaticTimetabling;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TrainGroupsAggregationsPanelClosure12
  implements ChangeListener
{
  final TrainGroupsAggregationsPanel panel;
  
  TrainGroupsAggregationsPanelClosure12(TrainGroupsAggregationsPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void stateChanged(ChangeEvent evt)
  {
    this.panel.jSpinnerArrivalBeforeSecondsStateChanged(evt);
  }
}
