/*
 * Action listener that passes every event unchanged to the frame's
 * jRadioButtonKeepCalculatedTrainGroupsCollectionsActionPerformed, holding the frame reference
 * that was received at construction.
 */
package com.cymelia.automaticTimetabling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutoTTFrameClosure27
  implements ActionListener {
  AutoTTFrameClosure27(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent actionevent) {
    frame.jRadioButtonKeepCalculatedTrainGroupsCollectionsActionPerformed(actionevent);
  }

  final AutoTTFrame frame;
}
