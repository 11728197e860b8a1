/*
 * Forwards each loss of focus by the name text field to the panel's jTextFieldNameFocusLost
 * handler, using the panel set at construction.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class TrainGroupsAggregationsPanelClosure21
  extends FocusAdapter
{
  final TrainGroupsAggregationsPanel panel;
  
  TrainGroupsAggregationsPanelClosure21(TrainGroupsAggregationsPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void focusLost(FocusEvent evt)
  {
    this.panel.jTextFieldNameFocusLost(evt);
  }
}
