/*
 * Forwards each key release in the train-groups text area to the panel's
 * jTextAreaTrainGroupsKeyReleased handler, using the panel fixed at construction.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TrainGroupsAggregationsPanelClosure10
  extends KeyAdapter
{
  final TrainGroupsAggregationsPanel panel;
  
  TrainGroupsAggregationsPanelClosure10(TrainGroupsAggregationsPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void keyReleased(KeyEvent evt)
  {
    this.panel.jTextAreaTrainGroupsKeyReleased(evt);
  }
}
