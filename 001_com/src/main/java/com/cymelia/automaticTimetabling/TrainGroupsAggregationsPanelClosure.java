/*
 * Forwards each selection change in the aggregations list to the panel's
 * jListAggregationsValueChanged handler, using the panel fixed at construction.
 */
package com.cymelia.automaticTimetabling;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TrainGroupsAggregationsPanelClosure
  implements ListSelectionListener
{
  final TrainGroupsAggregationsPanel panel;
  
  TrainGroupsAggregationsPanelClosure(TrainGroupsAggregationsPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void valueChanged(ListSelectionEvent evt)
  {
    this.panel.jListAggregationsValueChanged(evt);
  }
}
