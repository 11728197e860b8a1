/*
 * Forwards each state change of the departure-before-seconds spinner to the panel's
 * jSpinnerDepartureBeforeSecondsStateChanged handler, using the panel set at construction.
 */
package com.cymelia.automaticTimetabling;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TrainGroupsAggregationsPanelClosure5
  implements ChangeListener
{
  final TrainGroupsAggregationsPanel panel;
  
  TrainGroupsAggregationsPanelClosure5(TrainGroupsAggregationsPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void stateChanged(ChangeEvent evt)
  {
    this.panel.jSpinnerDepartureBeforeSecondsStateChanged(evt);
  }
}
