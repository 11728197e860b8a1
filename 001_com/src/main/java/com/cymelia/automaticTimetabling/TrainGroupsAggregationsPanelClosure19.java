/*
 * Forwards each state change of the max-stop-time spinner to the panel's
 * jSpinnerMaxStopTimeStateChanged handler, using the panel reference set at construction.
 */
package com.cymelia.automaticTimetabling;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TrainGroupsAggregationsPanelClosure19
  implements ChangeListener
{
  final TrainGroupsAggregationsPanel panel;
  
  TrainGroupsAggregationsPanelClosure19(TrainGroupsAggregationsPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void stateChanged(ChangeEvent evt)
  {
    this.panel.jSpinnerMaxStopTimeStateChanged(evt);
  }
}
