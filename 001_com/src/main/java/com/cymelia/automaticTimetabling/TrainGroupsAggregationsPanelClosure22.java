/*
 * Forwards each key release in the optional-stop-stations text area to the panel's
 * jTextAreaOptionalStopStationsKeyReleased handler, using the panel set at construction.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TrainGroupsAggregationsPanelClosure22
  extends KeyAdapter
{
  final TrainGroupsAggregationsPanel panel;
  
  TrainGroupsAggregationsPanelClosure22(TrainGroupsAggregationsPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void keyReleased(KeyEvent evt)
  {
    this.panel.jTextAreaOptionalStopStationsKeyReleased(evt);
  }
}
